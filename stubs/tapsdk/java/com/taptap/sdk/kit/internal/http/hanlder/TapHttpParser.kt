// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.exception.TapTapException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Stand-in for the TapSDK core's reply parsers.
 */
abstract class TapHttpParser<T> {
    /** The result, or a [TapTapException] for an error reply. */
    abstract fun parseResponse(body: JsonObject?): T

    /**
     * The SDK's reply envelope: {"success": true, "data": {...}} hands "data" to [parse];
     * {"success": false, "data": {"code": n, "msg": "..."}} is a [TapTapException] with that code.
     */
    class SdkDefaultParser<T>(private val parse: (JsonObject?) -> T?) : TapHttpParser<T>() {
        override fun parseResponse(body: JsonObject?): T {
            val data = body?.get("data") as? JsonObject
            if (body?.get("success")?.jsonPrimitive?.booleanOrNull != true) {
                val message = data?.get("msg")?.jsonPrimitive?.contentOrNull
                    ?: data?.get("error_description")?.jsonPrimitive?.contentOrNull
                    ?: "request failed"
                throw TapTapException(message, data?.get("code")?.jsonPrimitive?.intOrNull ?: -1)
            }
            return parse(data) ?: throw TapTapException("response parse error")
        }
    }
}
