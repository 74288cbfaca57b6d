package com.velnelia.opalyer.antiaddictionkit.account;

/**
 * 竖屏登录 (orientation set in the manifest)
 */
public class PortraitLoginActivity extends AntiAddictionLoginActivity {
}
