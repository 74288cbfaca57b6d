package com.velnelia.opalyer.antiaddictionkit;

/**
 * 竖屏网页
 */
public class PortraitWebViewActivity extends WebViewActivity {

}
