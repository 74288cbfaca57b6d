/*
 * Rewrites each request's cache directives before it proceeds, so an offline GET can only be
 * served from the OkHttp cache while every other request skips stored copies.
 */
package com.velnelia.cgnetwork.core

import java.io.IOException
import java.util.concurrent.TimeUnit
import calbevan.NetworkState
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class CacheRequestInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val method = request.method
        val cacheControl = CacheControl.Builder()
            .maxAge(0, TimeUnit.MILLISECONDS)
            .noCache()
            .noStore()
            .build()
        /**
         *  离线的GET请求只读缓存，最长15天
         */
        val requestCacheControl = if (METHOD_GET == method && !NetworkState.isConnected()) {
            CacheControl.Builder()
                .onlyIfCached()
                .maxStale(15 * 24 * 60 * 60 - CacheResponseInterceptor.CACHE_HEADER_MAXAGE, TimeUnit.SECONDS)
                .build()
        } else {
            cacheControl
        }
        val newRequest = request
            .newBuilder()
            .cacheControl(requestCacheControl)
            .build()
        return chain.proceed(newRequest)
    }

    companion object {
        private const val METHOD_GET = "GET"
    }
}
