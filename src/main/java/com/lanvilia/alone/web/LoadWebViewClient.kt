/*
 * WebView client that keeps link navigation inside the same WebView.
 */
package com.lanvilia.alone.web

import android.webkit.WebView
import android.webkit.WebViewClient

class LoadWebViewClient: WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Loading the URL here and returning true tells WebView the host handled it, so it is not
        // handed to another app.
        view.loadUrl(url)
        return true
    }

}
