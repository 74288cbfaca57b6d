package com.velnelia.opalyer.antiaddictionkit.account;

/**
 * 横屏登录 (orientation set in the manifest)
 */
public class LandLoginActivity extends AntiAddictionLoginActivity {
}
