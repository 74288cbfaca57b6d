package com.taptap.sdk.achievement.web

import org.json.JSONException
import org.json.JSONObject

private const val EXEC_SCRIPT = 1
private const val LOAD_URL = 2
private const val LOAD_URL_WITH_HEADERS = 3
private const val HANDLE_MESSAGE = 4
private const val JS_BRIDGE_NAME = "TapSDKApi"

/**
 * Copies only the keys present, so absent keys stay null. If a read throws, fields set before it
 * are kept and the rest stay null.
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
 * Inverse of jsonToMessage. Null fields are left out, so a round trip keeps only the fields that
 * were set.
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
