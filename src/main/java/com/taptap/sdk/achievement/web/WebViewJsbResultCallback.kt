package com.taptap.sdk.achievement.web

/**
 * Carries a handler's reply back to the page.
 */
interface WebViewJsbResultCallback {
    fun onResult(result: String)
}
