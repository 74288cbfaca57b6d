// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.login.TapTapLogin
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the TapSDK core's HTTP client (the core is not in the tree), handing on to OkHttp.
 * Every request carries the module's SDK headers; with [Builder.enableAuthorization] it is signed
 * with the signed-in account's MAC token when there is one.
 */
class TapHttp private constructor(
    internal val module: String,
    internal val version: String,
    private val authorization: Boolean,
    private val baseUrl: String,
    internal val client: OkHttpClient,
) {
    fun postJson(path: String): TapHttpRequest = TapHttpRequest(this, "POST", path)

    internal fun newRequest(request: TapHttpRequest): Request {
        val url = (serverOverride ?: baseUrl).toHttpUrl().newBuilder()
            .addPathSegments(request.path.trimStart('/'))
            .apply { request.queries.forEach { (k, v) -> addQueryParameter(k, v) } }
            .build()
        val body = (request.body ?: JSONObject()).toString().toRequestBody(JSON)
        val builder = Request.Builder().url(url).method(request.method, body)
            .header("User-Agent", PlatformXUA.getTrackUA())
            .header("X-Tap-Platform", "Android")
            .header("X-Tap-SDK-Module", module)
            .header("X-Tap-SDK-Module-Version", version)
            .header("X-Tap-Device-Id", TapIdentifierUtil.getDeviceId(TapTapKit.getContext()) ?: "")
        if (authorization) {
            TapTapLogin.getCurrentTapAccount()?.accessToken?.let {
                builder.header("Authorization", macAuthorization(it.kid, it.macKey, request.method, url))
            }
        }
        return builder.build()
    }

    class Builder internal constructor(private val module: String, private val version: String) {
        private var authorization = false
        private var domain = ""
        private val client = OkHttpClient.Builder()

        fun enableAuthorization() = apply { authorization = true }
        fun connectTimeout(millis: Long) = apply { client.connectTimeout(millis, TimeUnit.MILLISECONDS) }
        fun writeTimeout(millis: Long) = apply { client.writeTimeout(millis, TimeUnit.MILLISECONDS) }
        fun readTimeout(millis: Long) = apply { client.readTimeout(millis, TimeUnit.MILLISECONDS) }

        /** A host name (served over https) or a whole base URL. */
        fun domain(domain: String) = apply { this.domain = domain }

        fun build(): TapHttp = TapHttp(
            module, version, authorization,
            if (domain.contains("://")) domain else "https://$domain",
            client.build(),
        )
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val random = SecureRandom()

        /**
         * The stand-in has no TapTap servers: when set (a loopback base URL such as
         * "http://127.0.0.1:8080"), every call goes there instead of its client's domain.
         */
        @JvmStatic
        @Volatile
        var serverOverride: String? = null

        @JvmStatic
        fun newBuilder(module: String, version: String) = Builder(module, version)

        /** MAC access authentication (hmac-sha-1 over ts, nonce, method, path, host and port). */
        private fun macAuthorization(kid: String, macKey: String, method: String, url: HttpUrl): String {
            val ts = (System.currentTimeMillis() / 1000).toString()
            val nonce = random.nextInt().toUInt().toString()
            val path = url.encodedPath + (url.encodedQuery?.let { "?$it" } ?: "")
            val text = "$ts\n$nonce\n$method\n$path\n${url.host}\n${url.port}\n\n"
            val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(macKey.toByteArray(), "HmacSHA1")) }
            val sign = java.util.Base64.getEncoder().encodeToString(mac.doFinal(text.toByteArray()))
            return "MAC id=\"$kid\",ts=\"$ts\",nonce=\"$nonce\",mac=\"$sign\""
        }
    }
}

/**
 * One request of a [TapHttp] client; its retry timing is [backoffHandler].
 */
class TapHttpRequest internal constructor(internal val http: TapHttp, internal val method: String, internal val path: String) {
    internal val queries = LinkedHashMap<String, String>()
    internal var body: JSONObject? = null
    val backoffHandler = TapHttpBackoffHandler()

    fun addQuery(key: String, value: String) = apply { queries[key] = value }

    fun addBody(json: JSONObject) = apply { body = json }
}

/**
 * Exponential backoff: [initialDelayMillis], doubled for each further attempt, at most [maxRetries] retries.
 */
class TapHttpBackoffHandler(val maxRetries: Int = 2, val initialDelayMillis: Long = 500L) {
    fun delayFor(attempt: Int): Long? = if (attempt < maxRetries) initialDelayMillis shl attempt else null
}
