/*
 * Calls apiCall against a MockWebServer through a Retrofit service built by ServiceCreator with a
 * one-second read timeout. 401 and 403 map to UNAUTHORIZED whatever the network state. Other error
 * statuses map to SERVICE_ERROR online and NETWORK_ERROR offline. No response maps to TIME_OUT, a
 * body of the wrong JSON shape to PARSE_ERROR and a shut server to NETWORK_ERROR. An ApiException
 * passes through the shared builder's exceptionHandler and keeps its code, and a success reaches
 * onSuccess in both lambda forms.
 */
package com.velnelia.cgnetwork.core

import android.content.Context
import android.net.ConnectivityManager
import calbevan.ContextSource
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject
import com.velnelia.cgnetwork.core.bean.ResCode
import com.velnelia.cgnetwork.core.exception.ApiException
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class NetCallExtTest {
    interface Api {
        @GET("obj")
        suspend fun obj(): JsonObject
    }

    private val server = MockWebServer()
    private lateinit var api: Api

    @Before
    fun setUp() {
        // as MxApplication.onCreate starts them (LogUtils needs utilcode's Utils set up)
        ContextSource.setApplication(RuntimeEnvironment.getApplication())
        Utils.init(RuntimeEnvironment.getApplication())
        server.start()
        // One second keeps the NO_RESPONSE case short; it surfaces as a timeout.
        api = ServiceCreator.Builder().baseUrl(server.url("/").toString())
            .apply { readTimeoutSeconds = 1 }
            .build2().createService(Api::class.java)
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    /**
     * Runs apiCall on a blocking coroutine; by default the block fetches the obj endpoint once.
     */
    private fun call(block: suspend () -> JsonObject = { api.obj() }) = runBlocking { apiCall(block = block) }

    /**
     * Enqueues one response and expects an Error, so a success fails here with a cast exception.
     */
    private fun codeFor(response: MockResponse): Int {
        server.enqueue(response)
        return (call() as ResResponse.Error).code
    }

    /**
     * Offline clears the shadow's active network info; online sets back the info the manager
     * reports at that moment.
     */
    private fun setOnline(online: Boolean) {
        val manager = ContextSource.appContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        shadowOf(manager).setActiveNetworkInfo(if (online) manager.activeNetworkInfo else null)
    }

    @Test
    fun httpStatusesMapToResCodesOnlineAndOffline() {
        setOnline(true)
        for (status in listOf(401, 403)) {
            assertEquals("$status", ResCode.UNAUTHORIZED.code, codeFor(MockResponse().setResponseCode(status)))
        }
        for (status in listOf(404, 500, 503)) {
            assertEquals("$status", ResCode.SERVICE_ERROR.code, codeFor(MockResponse().setResponseCode(status)))
        }
        setOnline(false)
        for (status in listOf(404, 500)) {
            assertEquals("$status", ResCode.NETWORK_ERROR.code, codeFor(MockResponse().setResponseCode(status)))
        }
        // 401 does not depend on the network
        assertEquals(ResCode.UNAUTHORIZED.code, codeFor(MockResponse().setResponseCode(401)))
    }

    @Test
    fun timeoutParseErrorAndLostServerMapToTheirCodes() {
        assertEquals(ResCode.TIME_OUT.code, codeFor(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE)))
        // An array cannot be read as the JsonObject the endpoint declares.
        assertEquals(ResCode.PARSE_ERROR.code, codeFor(MockResponse().setBody("[1, 2]")))
        server.shutdown()
        // Nothing is enqueued: the server is shut, so the connection itself fails.
        assertEquals(ResCode.NETWORK_ERROR.code, (call() as ResResponse.Error).code)
    }

    @Test
    fun apiErrorGoesThroughTheConfiguredHandlerAndKeepsItsCode() {
        // The builder comes from the shared ServiceCreator, so its handler is put back in finally
        // and does not leak into other tests.
        val builder = ServiceCreator.get().getBuilder()
        val before = builder.exceptionHandler
        var seen: ApiException? = null
        builder.exceptionHandler = { seen = it; it }
        try {
            // Code -1010 is not 1, so the block throws an ApiException carrying it; the mapping
            // expected for it is TOKEN_OUT.
            server.enqueue(MockResponse().setBody("""{"code": -1010, "msg": "token"}"""))
            val result = call {
                val body = api.obj()
                if (body["code"].asInt != 1) throw ApiException(body["code"].asInt, body["msg"].asString)
                body
            } as ResResponse.Error
            assertEquals(ResCode.TOKEN_OUT.code, result.code)
            // The handler returns its argument, and that same instance becomes the result's error.
            assertSame(result.error, seen)
            assertEquals("token", result.error.message)
        } finally {
            builder.exceptionHandler = before
        }
    }

    @Test
    fun successReachesOnSuccessInBothLambdaForms() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code": 1}"""))
        var byReceiver = 0
        var byParameter = 0
        // Each onSuccess returns the result, so the calls chain. The first reads the body as its
        // receiver, the second as a parameter, and onErrorException must not run.
        apiCall { api.obj() }
            .onSuccess { byReceiver = this["code"].asInt }
            .onSuccess { body -> byParameter = body["code"].asInt }
            .onErrorException { throw AssertionError(message) }
        assertEquals(1, byReceiver)
        assertEquals(1, byParameter)
    }
}
