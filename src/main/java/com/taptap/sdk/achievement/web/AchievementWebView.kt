/*
 * Provides the JavaScript bridge plumbing for the achievement page. Messages arrive on
 * JsBridge.postMessage, are posted to mainHandler, parsed with jsonToMessage and dispatched to the
 * handler registered under their handlerName. Replies are built with messageToJson and posted back
 * as a script to evaluate. The loadUrl overrides also post, so loading, dispatch and script
 * execution all run on the main looper in posting order.
 */
package com.taptap.sdk.achievement.web

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.taptap.sdk.achievement.internal.logInfo
import org.json.JSONException
import org.json.JSONObject

/**
 * These are the `what` codes that mainHandler switches on.
 */
private const val EXEC_SCRIPT = 1
private const val LOAD_URL = 2
private const val LOAD_URL_WITH_HEADERS = 3
private const val HANDLE_MESSAGE = 4
private const val JS_BRIDGE_NAME = "TapSDKApi"

/**
 * Only keys present in obj are copied, and data keeps its raw JSON value (object, array, string or
 * number). A JSONException stops copying and returns the fields filled so far.
 */
internal fun jsonToMessage(obj: JSONObject): WebViewJavascriptBridgeMessage {
    val message = WebViewJavascriptBridgeMessage()
    try {
        if (obj.has("callbackId")) {
            message.callbackId = obj.getString("callbackId")
        }
        if (obj.has("data")) {
            message.data = obj.get("data")
        }
        if (obj.has("handlerName")) {
            message.handlerName = obj.getString("handlerName")
        }
        if (obj.has("responseId")) {
            message.responseId = obj.getString("responseId")
        }
        if (obj.has("responseData")) {
            message.responseData = obj.get("responseData")
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return message
}

/**
 * Null fields are omitted, so a reply built by handleJsMessage holds only responseId and
 * responseData.
 */
internal fun messageToJson(message: WebViewJavascriptBridgeMessage): JSONObject {
    val obj = JSONObject()
    try {
        if (message.callbackId != null) {
            obj.put("callbackId", message.callbackId)
        }
        if (message.data != null) {
            obj.put("data", message.data)
        }
        if (message.handlerName != null) {
            obj.put("handlerName", message.handlerName)
        }
        if (message.responseId != null) {
            obj.put("responseId", message.responseId)
        }
        if (message.responseData != null) {
            obj.put("responseData", message.responseData)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return obj
}

/**
 * The achievement page's WebView. The page sends bridge messages as JSON through
 * TapSDKApi.postMessage; a message naming a registered handler is answered, when it has a
 * callbackId, with {"responseId": callbackId, "responseData": result} passed to
 * WebViewJavascriptBridge._handleMessageFromNative. Loads and scripts run on the main thread.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class AchievementWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : WebView(context, attrs) {
    /**
     * Maps each handler name to its handler; registering the same name again replaces the earlier
     * handler.
     */
    private val handlers = HashMap<String, WebViewJsbHandler>()

    private val mainHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                EXEC_SCRIPT -> evaluateJavascript(msg.obj as String, null)
                // The super@ call is required: calling loadUrl here would hit the override and
                // re-post the same message endlessly.
                LOAD_URL -> super@AchievementWebView.loadUrl(msg.obj as String)
                LOAD_URL_WITH_HEADERS -> (msg.obj as RequestInfo).let {
                    super@AchievementWebView.loadUrl(it.url, it.headers)
                }
                HANDLE_MESSAGE -> handleJsMessage(msg.obj as String)
            }
        }
    }

    /**
     * JavaScript must be enabled for the page and for the TapSDKApi object that
     * addJavascriptInterface exposes to it.
     */
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(JsBridge(), JS_BRIDGE_NAME)
    }

    fun registerHandler(handlerName: String, handler: WebViewJsbHandler) {
        handlers[handlerName] = handler
    }

    /**
     * Posting makes the call return before loading starts and lets callers on any thread use it.
     */
    override fun loadUrl(url: String) {
        mainHandler.obtainMessage(LOAD_URL, url).sendToTarget()
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        mainHandler.obtainMessage(LOAD_URL_WITH_HEADERS, RequestInfo(url, additionalHttpHeaders)).sendToTarget()
    }

    private fun handleJsMessage(json: String) {
        val message = try {
            jsonToMessage(JSONObject(json))
        } catch (e: JSONException) {
            logInfo("jsb bad message: $json")
            return
        }
        // A message without handlerName looks up null, finds nothing and is dropped here.
        val handler = handlers[message.handlerName] ?: run {
            logInfo("jsb no handler: ${message.handlerName}")
            return
        }
        val callbackId = message.callbackId
        try {
            // A callback exists only when the page sent a callbackId. Because onResult only posts,
            // a handler may call it later and from any thread.
            handler.handleData(message.data, callbackId?.let {
                object : WebViewJsbResultCallback {
                    override fun onResult(result: String) {
                        val reply = messageToJson(WebViewJavascriptBridgeMessage(responseId = it, responseData = result))
                        // JSONObject.quote turns the reply into a JS string literal, e.g.
                        // _handleMessageFromNative("{\"responseId\":\"cb_1\",\"responseData\":\"...\"}"),
                        // so the page receives text it must parse.
                        val script = "WebViewJavascriptBridge._handleMessageFromNative(" +
                            JSONObject.quote(reply.toString()) + ");"
                        mainHandler.obtainMessage(EXEC_SCRIPT, script).sendToTarget()
                    }
                }
            })
        } catch (e: Exception) {
            // A handler exception is only logged and no reply is sent, so the page's callback
            // never fires.
            logInfo("jsb handler ${message.handlerName} failed: ${e.message}")
        }
    }

    private inner class JsBridge {
        /**
         * WebView calls this on its own JavaScript thread, so the message is handed to the main
         * looper before any processing.
         */
        @JavascriptInterface
        fun postMessage(json: String) {
            mainHandler.obtainMessage(HANDLE_MESSAGE, json).sendToTarget()
        }
    }
}
