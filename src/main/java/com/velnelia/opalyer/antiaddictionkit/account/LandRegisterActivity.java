package com.velnelia.opalyer.antiaddictionkit.account;

/**
 * 横屏注册 (orientation set in the manifest)
 */
public class LandRegisterActivity extends AntiAddictionRegisterActivity {
}
