package com.velnelia.cgad.js;

/**
 * The web view the page runs in. CgAdSdkConfig.setWebView adds the JS bridge to it, and the
 * watch results are sent back through cgLoadUrl.
 */
public interface CgWebView {

    void cgAddJavascriptInterface(Object object, String name);

    void cgLoadUrl(String url);
}
