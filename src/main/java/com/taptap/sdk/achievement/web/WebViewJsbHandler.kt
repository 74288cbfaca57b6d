/*
 * Defines the callback contract for native handlers that serve named requests from the achievement
 * page.
 */
package com.taptap.sdk.achievement.web

import java.io.IOException
import org.json.JSONException

/**
 * js bridge 响应处理器
 */
interface WebViewJsbHandler {
    @Throws(IOException::class, JSONException::class)
    fun handleData(data: Any?, callback: WebViewJsbResultCallback?)
}
