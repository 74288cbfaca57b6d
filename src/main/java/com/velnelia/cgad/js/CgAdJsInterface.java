/*
 * Bridge between the web page and the SDK. Script calls cgAdInit and openAdPage on this object,
 * and the static helpers report ad results back by loading javascript: URLs into the configured
 * web view.
 */
package com.velnelia.cgad.js;

import android.webkit.JavascriptInterface;

import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.config.CgAdSdkConfig;

public class CgAdJsInterface {

    public static String KEY_OF_CG_AD_JS_BRIDGE = "cg_ad_js_bridge";


    @JavascriptInterface
    public void cgAdInit(String appId, String appSecret, String publicKey) {
        // The values pass through the config setters, so a null or empty argument keeps the
        // earlier value, and init runs afterwards with the merged config.
        CgAdSdk.getInstance()
                .getConfig()
                .setAppId(appId)
                .setAppSecret(appSecret)
                .setPublicKey(publicKey);
        CgAdSdk.getInstance().init();
    }

    @JavascriptInterface
    public String openAdPage(String defaultData) {
        return CgAdSdk.getInstance().openAdPage(defaultData);
    }


    /**
     * Does nothing when no web view is available; the message is always sent as a quoted string.
     */
    public static void callJsAdWatchFail(String bizCode, String errorMsg) {
        CgAdSdkConfig config = CgAdSdk.getInstance().getConfig();
        CgWebView webView = config.getWebView();
        if(webView != null) {
            webView.cgLoadUrl("javascript:watchAdFail(" + toJsArgument(bizCode) + "," + "\"" + escapeJsString(errorMsg) + "\")");
        }
    }

    public static void callJsAdWatchSuccess(String bizCode) {
        CgAdSdkConfig config = CgAdSdk.getInstance().getConfig();
        CgWebView webView = config.getWebView();
        if(webView != null) {
            webView.cgLoadUrl("javascript:watchAdSuccess(" + toJsArgument(bizCode) + ")");
        }
    }

    // 数字原样传入，其他内容作为双引号包围的 JS 字符串传入
    private static String toJsArgument(String value) {
        // Sends the JavaScript literal null instead of a string.
        if (value == null) {
            return "null";
        }
        // Numbers such as "42" or "-3.5" are sent bare, while "A1" becomes "\"A1\"".
        if (value.matches("-?\\d+(\\.\\d+)?")) {
            return value;
        }
        return "\"" + escapeJsString(value) + "\"";
    }

    // 转义后可安全放入双引号包围的 JS 字符串
    private static String escapeJsString(String value) {
        // A null return, joined into callJsAdWatchFail's quotes, reaches the page as the string
        // "null".
        if (value == null) {
            return null;
        }
        // Backslashes are replaced first so the backslashes added by later replacements are not
        // doubled; for example, a"b becomes a\"b.
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
