/*
 * Holds one bridge message's fields: either a handler request or a response.
 */
package com.taptap.sdk.achievement.web

internal data class WebViewJavascriptBridgeMessage(
    var data: Any? = null,
    var callbackId: String? = null,
    var handlerName: String? = null,
    var responseId: String? = null,
    var responseData: Any? = null,
)
