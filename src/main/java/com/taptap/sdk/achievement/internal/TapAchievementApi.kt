/*
 * Sends achievement requests over the kit's HTTP client and delivers the outcome as a Result or
 * through a callback. netApi is built lazily from the host getter, with authorization and fixed
 * timeouts. The generic post helper and both TapAchievementApi methods follow the same path. Each
 * builds a JSON POST, adds query parameters and an optional JSON body, and decodes the response
 * object with the shared Json instance. It then runs the call with the default retry policy and
 * the request's own backoff handler.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.achievement.bean.AchievementResponse
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

private const val HOST_CN = "service-cn.example"
private const val HOST_IO = "service-global.example"

private const val HOST_RND_CN = "service-dev-cn.example"
private const val HOST_RND_IO = "service-dev-global.example"

/**
 * The executor gets a single thread named tap_achievement, so any coroutines dispatched through
 * this scope run on that one thread, one at a time.
 */
val achievementScope by lazy {
    CoroutineScope(
        Executors.newSingleThreadExecutor { Thread(it, "tap_achievement") }.asCoroutineDispatcher(),
    )
}

/**
 * Evaluated on every read. A regionType of 1 selects the global pair of hosts and any other value
 * the CN pair, and the RND flag then picks the dev host within that pair.
 */
val host: String
    get() = if (TapAchievementInternal.regionType == 1) {
        if (TapTapKit.isRND()) HOST_RND_IO else HOST_IO
    } else {
        if (TapTapKit.isRND()) HOST_RND_CN else HOST_CN
    }

/**
 * Because the client is lazy, host is read only once, when the first request is built, so later
 * changes to regionType or RND mode do not affect it.
 */
val netApi: TapHttp by lazy {
    TapHttp.newBuilder("TapAchievement", "4.5.1").enableAuthorization()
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
    // An empty body map sends no body at all rather than an empty JSON object.
    if (body.isNotEmpty()) {
        val json = JSONObject()
        for (it in body) {
            // org.json's put removes the key when the value is null, so null entries in body are
            // left out of the request.
            json.put(it.key, it.value)
        }
        param.addBody(json)
    }
    val call = TapHttpCall<T>(param,
        TapHttpParser.SdkDefaultParser {
            try {
                it?.run {
                    // Inline with reified T lets decodeFromJsonElement resolve T's serializer at
                    // each call site. A decode error is logged and returns null instead of
                    // throwing.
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

/**
 * Each method suspends for one POST and reports only through the callback. A TapTapException
 * reaches onFail unchanged, and any other failure is wrapped using its message or a fixed fallback
 * text.
 */
object TapAchievementApi {
    /**
     * Increment achievement steps
     *
     * @param achievementId Unique identifier of the achievement
     * @param steps Number of steps to increment (defaults to 0)
     * @param callback Result callback with [AchievementResponse] or [TapTapException]
     */
    suspend fun incrementSteps(achievementId: String, steps: Int = 1, callback:TapTapCallback<AchievementResponse>) {
        // Example: incrementSteps("a1", 3) posts a body with achievement_id "a1" and steps 3 to
        // /achievement/v1/increment.
        val params = mutableMapOf<String, Any?>(
            "achievement_id" to achievementId,
            "steps" to steps
        )
        val queries = LinkedHashMap<String, String>()

        val param = netApi.postJson("/achievement/v1/increment")
        for ((key, value) in queries) {
            param.addQuery(key, value)
        }
        // params always holds achievement_id, so a body is always attached.
        val body = params.takeIf { it.isNotEmpty() }
        if (body != null) {
            val jsonObject = JSONObject()
            for ((key, value) in body) {
                jsonObject.put(key, value)
            }
            param.addBody(jsonObject)
        }

        TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser<AchievementResponse> { jsonObject: JsonObject? ->
                if (jsonObject != null) {
                    try {
                        TapJson.json.decodeFromJsonElement<AchievementResponse>(jsonObject)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                } else {
                    null
                }
            },
            TapHttpRetry.SdkDefault(param.backoffHandler)
        ).enqueueResult().onSuccess {
            callback.onSuccess(it)
        }.onFailure {
            // Wrapping means the callback only ever receives a TapTapException; a failure without
            // a message falls back to "increment error".
            if (it is TapTapException){
                callback.onFail(it)
            }else{
                callback.onFail(TapTapException( it.message?:"increment error"))
            }
        }

    }

    /**
     * Unlock achievement
     *
     * @param achievementId Unique identifier of the achievement
     * @param callback Result callback with [AchievementResponse] or [TapTapException]
     */
    suspend fun unlockAchievement(achievementId: String,callback: TapTapCallback<AchievementResponse>){

        // Same request flow as incrementSteps, with only achievement_id in the body and "unlock
        // error" as the fallback failure message.
        val params = mutableMapOf<String, Any?>(
            "achievement_id" to achievementId
        )
        val queries = LinkedHashMap<String, String>()

        val param = netApi.postJson("/achievement/v1/unlock")
        for ((key, value) in queries) {
            param.addQuery(key, value)
        }
        val body = params.takeIf { it.isNotEmpty() }
        if (body != null) {
            val jsonObject = JSONObject()
            for ((key, value) in body) {
                jsonObject.put(key, value)
            }
            param.addBody(jsonObject)
        }

        TapHttpCall(
            param,
            TapHttpParser.SdkDefaultParser<AchievementResponse> { jsonObject: JsonObject? ->
                if (jsonObject != null) {
                    try {
                        TapJson.json.decodeFromJsonElement<AchievementResponse>(jsonObject)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                } else {
                    null
                }
            },
            TapHttpRetry.SdkDefault(param.backoffHandler)
        ).enqueueResult()
            .onSuccess {
                callback.onSuccess(it)
            }.onFailure {
                if (it is TapTapException){
                    callback.onFail(it)
                }else{
                    callback.onFail(TapTapException( it.message?:"unlock error"))
                }
            }
    }
}
