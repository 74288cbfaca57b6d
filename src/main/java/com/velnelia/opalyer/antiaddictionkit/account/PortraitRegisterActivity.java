package com.velnelia.opalyer.antiaddictionkit.account;

/**
 * 竖屏注册 (orientation set in the manifest)
 */
public class PortraitRegisterActivity extends AntiAddictionRegisterActivity {
}
