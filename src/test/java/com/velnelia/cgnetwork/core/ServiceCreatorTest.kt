/*
 * Checks that ServiceCreator's Retrofit services send requests to a MockWebServer base URL with
 * the supplied extra headers, and that a CGUrl header sends a call to the URL mapped under its
 * value instead. Each test starts and stops the server and nulls the shared instance around it,
 * because the shared instance keeps the Retrofit it first built. The second test uses its own
 * creator from Builder().build2() and a second server.
 */
package com.velnelia.cgnetwork.core

import calbevan.ContextSource
import com.blankj.utilcode.util.Utils
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.GET
import retrofit2.http.Headers

@RunWith(RobolectricTestRunner::class)
class ServiceCreatorTest {
    /**
     * Relative paths resolve against the base URL, so "user/info?id=7" under ".../api/" becomes
     * "/api/user/info?id=7"; the CGUrl header on order is what the second test redirects on.
     */
    interface Api {
        @GET("user/info?id=7")
        suspend fun info(): JsonObject

        @Headers("CGUrl: pay")
        @GET("order")
        suspend fun order(): JsonObject
    }

    private val server = MockWebServer()

    private fun forgetSharedInstance() {
        // getDeclaredField throws NoSuchFieldException if the static field cg is renamed, which
        // would fail every test in setUp and tearDown.
        ServiceCreator::class.java.getDeclaredField("cg").apply { isAccessible = true }.set(null, null)
    }

    @Before
    fun setUp() {
        ContextSource.setApplication(RuntimeEnvironment.getApplication())
        Utils.init(RuntimeEnvironment.getApplication())
        server.start()
        // the shared instance builds its Retrofit once; each test starts from a new one
        forgetSharedInstance()
    }

    @After
    fun tearDown() {
        server.shutdown()
        forgetSharedInstance()
    }

    @Test
    fun sharedInstanceSetUpAsInitNetworkSendsExtraHeadersToBaseUrl() {
        // as MxApplication.initNetwork sets it up
        ServiceCreator.getInstance().getBuilder()
            .baseUrl(server.url("/api/").toString())
            .sslParams(SslFactory.defaultConfig())
            .headers {
                mapOf("channel" to "taptap", "versionCode" to "12")
            }
            .build()
        server.enqueue(MockResponse().setBody("""{"name": "n"}"""))

        val api = ServiceCreator.get().createService(Api::class.java)
        // The cast throws ClassCastException when apiCall returns anything but
        // ResResponse.Success, so a failed call fails here and not at the assertions.
        val result = runBlocking { apiCall { api.info() } } as ResResponse.Success

        assertEquals("n", result.value["name"].asString)
        val request = server.takeRequest()
        assertEquals("/api/user/info?id=7", request.path)
        assertEquals("taptap", request.getHeader("channel"))
        assertEquals("12", request.getHeader("versionCode"))
    }

    @Test
    fun cgUrlHeaderSwapsTheBaseUrlForTheNamedOne() {
        val other = MockWebServer().apply { start() }
        try {
            val creator = ServiceCreator.Builder().baseUrl(server.url("/api/").toString()).build2()
            creator.getBuilder().headersSupplier = { mapOf("pay" to other.url("/pay/").toString()) }
            other.enqueue(MockResponse().setBody("{}"))

            runBlocking { creator.createService(Api::class.java).order() }

            assertEquals("/pay/order", other.takeRequest().path)
            assertEquals(0, server.requestCount)
        } finally {
            other.shutdown()
        }
    }
}
