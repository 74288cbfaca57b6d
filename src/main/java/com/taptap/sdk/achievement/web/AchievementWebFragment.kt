/*
 * Shows the achievement web page in a full-screen, title-less dialog with a transparent background
 * and a close icon. onViewCreated finds the AchievementWebView and loads the URL from
 * initializerService with a layoutOrientation query parameter. It then wires the close icon to
 * dismiss the dialog and registers the "getCommonParams" bridge handler through initJsb. That
 * handler answers the page with a JSON object of request headers, client credentials, the current
 * account's access token (or an error object) and the device id. onConfigurationChanged moves the
 * close icon's margins when the orientation changes.
 */
package com.taptap.sdk.achievement.web

import android.app.Dialog
import android.app.DialogFragment
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import com.taptap.sdk.achievement.R
import com.taptap.sdk.achievement.internal.TapAchievementInternal
import com.taptap.sdk.achievement.internal.logInfo
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.api.LoginService
import java.io.IOException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AchievementWebFragment : DialogFragment(), KoinComponent {
    private var webView: AchievementWebView? = null
    private var closeIcon: ImageView? = null
    /**
     * Both services are resolved lazily through Koin on first use, so a missing Koin definition
     * only fails when the handler or onViewCreated first touches them.
     */
    private val loginService: LoginService by inject()
    private val initializerService: InitializerService by inject()

    /**
     * Builds {"err": err, "msg": msg}; for example ("failed", "empty access token") gives
     * {"err":"failed","msg":"empty access token"}. If building fails, the literal "{}" is returned
     * instead.
     */
    private fun errResponse2Json(err: String, msg: String): String {
        return try {
            val obj = JSONObject()
            obj.put("err", err)
            obj.put("msg", msg)
            obj.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "{}"
        }
    }

    private fun initJsb() {
        // A null activity or applicationInfo counts as flags 0, so WebView debugging stays off.
        // WebView.setWebContentsDebuggingEnabled is a static, process-wide switch.
        val debuggable = ((activity?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        if (debuggable) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // The page must send exactly this name as handlerName, or the view logs "no handler" and
        // drops the message.
        webView?.registerHandler(
            "getCommonParams",
            object : WebViewJsbHandler {
                @Throws(IOException::class, JSONException::class)
                override fun handleData(data: Any?, callback: WebViewJsbResultCallback?) {
                    val params = JSONObject()
                    params.put("User-Agent", PlatformXUA.getTrackUA())
                    params.put("X-Tap-Platform", "Android")
                    params.put("X-Tap-SDK-Module", "TapAchievement")
                    params.put("X-Tap-SDK-Module-Version", "4.5.1")
                    params.put("X-Tap-SDK-Artifact", "Android")
                    params.put("clientId", TapAchievementInternal.clientId)
                    params.put("clientToken", TapAchievementInternal.clientToken)
                    val accessToken: AccessToken? = loginService.getCurrentTapAccount()?.accessToken
                    // The token goes into params as a JSON string, not as a nested object. With no
                    // logged-in account the page gets an err/msg JSON string in the same field, so
                    // it has to check for "err".
                    val accessTokenJson = if (accessToken != null) {
                        Json.encodeToString(accessToken)
                    } else {
                        errResponse2Json("failed", "empty access token")
                    }
                    params.put("accessToken", accessTokenJson)
                    val deviceId = TapIdentifierUtil.getDeviceId(TapTapKit.context)
                    // A null device id is sent as an empty string, so the key is always present.
                    params.put("X-Tap-Device-Id", deviceId ?: "")
                    logInfo("jsb getCommonParams: result=$params")
                    // callback is null when the page's message had no callbackId; the params are
                    // then built and logged but not returned.
                    if (callback != null) {
                        callback.onResult(params.toString())
                    }
                }
            }
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Landscape puts the icon at 20dp top and 40dp right; every other orientation uses 16dp
        // for both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            closeIcon?.let {
                val layoutParam = it.layoutParams as? FrameLayout.LayoutParams
                layoutParam?.topMargin = 20f.toPx()
                layoutParam?.rightMargin = 40f.toPx()
                it.layoutParams = layoutParam
            }
        } else {
            closeIcon?.let {
                val layoutParam = it.layoutParams as? FrameLayout.LayoutParams
                layoutParam?.topMargin = 16f.toPx()
                layoutParam?.rightMargin = 16f.toPx()
                it.layoutParams = layoutParam
            }
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title bar must be removed before the dialog's content is set, which is why this
        // happens while the dialog is being created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_achievement_web, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Size and background are applied in onStart because the dialog window exists by then.
        // Reassigning attributes is what makes the MATCH_PARENT width and height take effect.
        dialog?.window?.let {
            val params = it.attributes

            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        webView = view?.findViewById(R.id.achv_web_webview)
        // If no URL is configured, nothing is loaded, but the close icon and the bridge handler
        // are still set up.
        val url = initializerService.getAchievementUrl("webview")
        url?.let {
            val uri = Uri.parse(it)
                .buildUpon()
                .appendQueryParameter(
                    "layoutOrientation",
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        "portrait"
                    } else {
                        "landscape"
                    }
                )
                .build()
            webView?.loadUrl(uri.toString())
        }
        view?.findViewById<ImageView>(R.id.achv_web_close)?.apply {
            closeIcon = this
            this.setOnClickListener {
                // dismissAllowingStateLoss avoids the exception a plain dismiss can throw after
                // the instance state has been saved.
                dismissAllowingStateLoss()
            }
        }
        // Registering after loadUrl is fine here: AchievementWebView.loadUrl only posts to the
        // main looper, so the page cannot start loading before this call returns.
        initJsb()
    }

}
