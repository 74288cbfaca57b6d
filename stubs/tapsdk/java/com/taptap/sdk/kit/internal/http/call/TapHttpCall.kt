// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttpRequest
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Stand-in for the TapSDK core's HTTP call: runs the request on OkHttp, parses the JSON reply with
 * [parser] and retries as [retry] says.
 */
class TapHttpCall<T>(
    private val param: TapHttpRequest,
    private val parser: TapHttpParser<T>,
    private val retry: TapHttpRetry,
) {
    suspend fun enqueueResult(): Result<T> = withContext(Dispatchers.IO) {
        var attempt = 0
        var result = runCatching { execute() }
        while (true) {
            val error = result.exceptionOrNull() ?: break
            val wait = retry.nextDelay(attempt++, error) ?: break
            TapLogger.logi("TapHttp", "${param.http.module} ${param.path} failed (${error.message}), retry in $wait ms")
            delay(wait)
            result = runCatching { execute() }
        }
        result
    }

    private fun execute(): T {
        param.http.client.newCall(param.http.newRequest(param)).execute().use { response ->
            val text = response.body?.string().orEmpty()
            val json: JsonObject? = runCatching { TapJson.json.parseToJsonElement(text).jsonObject }.getOrNull()
            if (json == null && !response.isSuccessful) {
                throw TapTapException("http ${response.code}", response.code)
            }
            return parser.parseResponse(json)
        }
    }
}
