package com.velnelia.opalyer.antiaddictionkit;

/**
 * 横屏网页
 */
public class LandWebViewActivity extends WebViewActivity {
}
