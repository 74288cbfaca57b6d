/*
 * A WebView implementing CgWebView, so the SDK can attach its script bridge and load URLs through
 * that interface.
 */
package com.velnelia.cgad.js;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView the host can hand to CgAdSdkConfig.setWebView.
 */
public class CgAdWebView extends WebView implements CgWebView {

    public CgAdWebView(Context context) {
        super(context);
    }

    public CgAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void cgAddJavascriptInterface(Object object, String name) {
        // JavaScript is switched on first, since a page with scripts disabled could never call the
        // added object.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(object, name);
    }

    @Override
    public void cgLoadUrl(String url) {
        loadUrl(url);
    }
}
