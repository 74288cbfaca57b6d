/*
 * Holds the ad SDK's settings as a fluent builder, where each setter returns this so calls can be
 * chained. App id, secret, public key and app number are also written to SharePreferenceUtil, and
 * their getters fall back to the stored value when the field is unset. The web view is held weakly
 * and gets the JavaScript bridge when it is set. HttpUtil reads the environment and TLS objects
 * from here when it builds each request.
 */
package com.velnelia.cgad.config;

import com.velnelia.cgad.ad.listener.CgAdHomeListener;
import com.velnelia.cgad.ad.listener.CgAdInitListener;
import com.velnelia.cgad.ad.listener.CgAdParamRequestCallback;
import com.velnelia.cgad.ad.listener.CgAdWatchListener;
import com.velnelia.cgad.js.CgAdJsInterface;
import com.velnelia.cgad.js.CgWebView;
import com.velnelia.cgad.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class CgAdSdkConfig {

    /**
     * Preference keys that the setters write to and the getters read back from; KEY_OF_APP_KEY
     * holds the public key.
     */
    public static String KEY_OF_APP_ID = "KEY_OF_APP_ID";
    public static String KEY_OF_APP_SECERT = "KEY_OF_APP_SECERT";
    public static String KEY_OF_APP_KEY = "KEY_OF_APP_KEY";
    public static String KEY_OF_APP_NO = "KEY_OF_APP_NO";

    /**
     * Weak, so the config does not keep the web view alive; getWebView returns null once it has
     * been collected.
     */
    public WeakReference<CgWebView> webViewWeakReference;
    public CgAdInitListener cgAdInitListener;
    public CgAdWatchListener cgAdWatchListener;
    public CgAdHomeListener cgAdHomeListener;
    public CgAdParamRequestCallback cgAdParamRequestCallback;
    public String appId;
    public String appSecret;
    public String publicKey;
    public int appNo;
    public String env;
    public String libName;

    /**
     * setHttpCommonParams applies these to HTTPS connections only when both are non-null.
     */
    public HostnameVerifier hostnameVerifier;
    public SSLSocketFactory sslSocketFactory;

    /**
     * A null view still replaces the reference, so getWebView returns null afterwards; a non-null
     * view gets a new CgAdJsInterface registered under KEY_OF_CG_AD_JS_BRIDGE for page script to
     * call.
     */
    public CgAdSdkConfig setWebView(CgWebView webView) {
        this.webViewWeakReference = new WeakReference<>(webView);
        if(webView != null) {
            webView.cgAddJavascriptInterface(new CgAdJsInterface(), CgAdJsInterface.KEY_OF_CG_AD_JS_BRIDGE);
        }
        return this;
    }

    public CgAdSdkConfig setLibName(String libName) {
        this.libName = libName;
        return this;
    }

    public CgAdSdkConfig setAppId(String appId) {
        // Null or empty input is ignored, and the field and stored value stay as they were; for
        // example, setAppId("") after setAppId("a1") leaves "a1".
        if (appId == null || appId.isEmpty()) {
            return this;
        }
        this.appId = appId;
        SharePreferenceUtil.putValue(KEY_OF_APP_ID, appId);
        return this;
    }

    public CgAdSdkConfig setAppSecret(String appSecret) {
        if (appSecret == null || appSecret.isEmpty()) {
            return this;
        }
        this.appSecret = appSecret;
        SharePreferenceUtil.putValue(KEY_OF_APP_SECERT, appSecret);
        return this;
    }

    public CgAdSdkConfig setPublicKey(String publicKey) {
        if (publicKey == null || publicKey.isEmpty()) {
            return this;
        }
        this.publicKey = publicKey;
        SharePreferenceUtil.putValue(KEY_OF_APP_KEY, publicKey);
        return this;
    }

    public CgAdSdkConfig setAppNo(int appNo) {
        // Zero means unset here, so it is never stored and the stored value stays as it was.
        if (appNo == 0) {
            return this;
        }
        this.appNo = appNo;
        SharePreferenceUtil.putValue(KEY_OF_APP_NO, appNo);
        return this;
    }

    public CgAdSdkConfig setEnv(String env) {
        this.env = env;
        return this;
    }

    public CgAdSdkConfig setCgAdInitListener(CgAdInitListener cgAdInitListener) {
        this.cgAdInitListener = cgAdInitListener;
        return this;
    }

    public CgAdSdkConfig setCgAdWatchListener(CgAdWatchListener cgAdWatchListener) {
        this.cgAdWatchListener = cgAdWatchListener;
        return this;
    }

    public CgAdSdkConfig setCgAdHomeListener(CgAdHomeListener cgAdHomeListener) {
        this.cgAdHomeListener = cgAdHomeListener;
        return this;
    }

    /**
     * Both arguments are needed; if either is null, connections keep the platform's default HTTPS
     * handling.
     */
    public CgAdSdkConfig enableHttps(HostnameVerifier hostnameVerifier, SSLSocketFactory sslSocketFactory) {
        this.hostnameVerifier = hostnameVerifier;
        this.sslSocketFactory = sslSocketFactory;
        return this;
    }

    public CgAdSdkConfig setCgAdParamRequestCallback(CgAdParamRequestCallback cgAdParamRequestCallback) {
        this.cgAdParamRequestCallback = cgAdParamRequestCallback;
        return this;
    }

    /**
     * A set field wins; otherwise the stored preference value is returned, for example on a new
     * instance whose setters were never called.
     */
    public String getAppId() {
        return (appId == null || appId.isEmpty()) ? SharePreferenceUtil.getValue(KEY_OF_APP_ID) : appId;
    }

    public String getAppSecret() {
        return (appSecret == null || appSecret.isEmpty()) ? SharePreferenceUtil.getValue(KEY_OF_APP_SECERT) : appSecret;
    }

    public String getPublicKey() {
        return (publicKey == null || publicKey.isEmpty()) ? SharePreferenceUtil.getValue(KEY_OF_APP_KEY) : publicKey;
    }

    /**
     * Zero is treated as unset, so the stored integer is read instead.
     */
    public int getAppNo() {
        return appNo == 0 ? SharePreferenceUtil.getIntValue(KEY_OF_APP_NO) : appNo;
    }

    public String getEnv() {
        return env;
    }

    public CgAdWatchListener getCgAdWatchListener() {
        return cgAdWatchListener;
    }

    public CgAdHomeListener getCgAdHomeListener() {
        return cgAdHomeListener;
    }

    public CgAdInitListener getCgAdInitListener() {
        return cgAdInitListener;
    }

    public CgAdParamRequestCallback getCgAdParamRequestCallback() {
        return cgAdParamRequestCallback;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * Returns null if no view was ever set or the view has been garbage-collected.
     */
    public CgWebView getWebView() {
        return (webViewWeakReference == null) ? null : webViewWeakReference.get();
    }

    public String getLibName() {
        return libName;
    }

}
