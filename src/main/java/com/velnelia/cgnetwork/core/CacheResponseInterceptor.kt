/*
 * Runs as a network interceptor: it stamps identifying headers on the outgoing request and
 * replaces the server's caching headers so that the response counts as cacheable for one day.
 */
package com.velnelia.cgnetwork.core

import java.io.IOException
import calbevan.AppInfoProvider
import okhttp3.Interceptor
import okhttp3.Response

class CacheResponseInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val appInfo = AppInfoProvider.current()
        // These headers are set on the request, so the server receives them.
        val request = chain.request().newBuilder()
            .header("User-Agent", "demoapp ${appInfo.agentVersion}")
            .addHeader("ver-name", appInfo.versionName ?: "")
            .build()
        //这里的属性跟缓存相关
        val responseBuilder = chain.proceed(request).newBuilder()
            .removeHeader("Pragma") // 清除头信息

            .removeHeader("Cache-Control")
            .header(
                "Cache-Control",
                "public, max-age=$CACHE_HEADER_MAXAGE"
            )
        return responseBuilder.build()
    }

    companion object {
        //响应缓存时长，单位秒
        const val CACHE_HEADER_MAXAGE = 24 * 60 * 60
    }
}
