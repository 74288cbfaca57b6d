package com.taptap.sdk.achievement.internal

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject
import java.util.concurrent.Executors

private const val HOST_CN = "service-cn.example"
private const val HOST_IO = "service-global.example"

private const val HOST_RND_CN = "service-dev-cn.example"
private const val HOST_RND_IO = "service-dev-global.example"

/**
 * Coroutines launched in this scope run one at a time on a single thread named "tap_achievement",
 * so their work never overlaps.
 */
val achievementScope by lazy {
    CoroutineScope(
        Executors.newSingleThreadExecutor { Thread(it, "tap_achievement") }.asCoroutineDispatcher(),
    )
}

/**
 * Read again on every access. regionType 1 selects the global hosts and any other value selects
 * the CN hosts. The RND build switches each to its dev host.
 */
val host: String
    get() = if (TapAchievementInternal.regionType == 1) {
        if (TapTapKit.isRND()) HOST_RND_IO else HOST_IO
    } else {
        if (TapTapKit.isRND()) HOST_RND_CN else HOST_CN
    }

/**
 * The domain is taken from host once, on first use. A later change of regionType or RND mode does
 * not move this client.
 */
val netApi: TapHttp by lazy {
    TapHttp.newBuilder("TapMoment", "4.5.1").enableAuthorization()
        .connectTimeout(10000)
        .writeTimeout(5000)
        .readTimeout(5000)
        .domain(calbevan.ServerSetting.rewrite(host))
        .build()
}

// Entries of headers are sent as query parameters; body is sent as a JSON object when not empty.
suspend inline fun <reified T> post(
    path: String,
    headers: Map<String, String> = mutableMapOf(),
    body: Map<String, Any?> = mutableMapOf()
): Result<T> {
    val param = netApi.postJson(path)
    for (it in headers) {
        param.addQuery(it.key, it.value)
    }
    // An empty body map sends no JSON body at all, not an empty object.
    if (body.isNotEmpty()) {
        val json = JSONObject()
        for (it in body) {
            json.put(it.key, it.value)
        }
        param.addBody(json)
    }
    val call = TapHttpCall<T>(param,
        TapHttpParser.SdkDefaultParser {
            // A response that fails to decode is logged and yields null instead of throwing. A
            // null element also yields null.
            try {
                it?.run {
                    TapJson.json.decodeFromJsonElement<T?>(it)
                }
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
        }, TapHttpRetry.SdkDefault(param.backoffHandler))
    val result = call.enqueueResult()
    return result
}
