/*
 * Pairs a URL with extra HTTP headers for a posted loadUrl call.
 */
package com.taptap.sdk.achievement.web

internal data class RequestInfo(val url: String, val headers: Map<String, String>)
