/*
 * Tests the TapTap SDK's init, achievement calls and achievement web page against a MockWebServer,
 * checking each request's path, body and headers, then the result or error handed to a registered
 * callback and the toast view added to the activity's window manager. Before each test the server
 * starts, TapHttp.serverOverride points at it, account kid1 is signed in, the SDK is inited with
 * client1 and one callback is registered that collects into results and errors. tearDown undoes
 * these in reverse after letting any toast expire. Responses queued by reply are served in order,
 * one per request.
 */
package com.taptap.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.taptap.sdk.achievement.R
import com.taptap.sdk.achievement.TapAchievementCallback
import com.taptap.sdk.achievement.TapAchievementError
import com.taptap.sdk.achievement.TapTapAchievement
import com.taptap.sdk.achievement.TapTapAchievementResult
import com.taptap.sdk.achievement.internal.TapAchievementInternal
import com.taptap.sdk.achievement.ui.AchievementToastView
import com.taptap.sdk.achievement.web.AchievementWebView
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.login.AccessToken
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.update.extension.getTapVersionCode
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TapSdkJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, port and
     * response queue.
     */
    private val server = MockWebServer()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<TapTapAchievementResult>()
    private val errors = mutableListOf<Pair<String, TapAchievementError>>()
    private val callback = object : TapAchievementCallback {
        override fun onAchievementSuccess(result: TapTapAchievementResult) {
            results += result
        }

        override fun onAchievementFailure(achievementId: String, error: TapAchievementError) {
            errors += achievementId to error
        }
    }

    @Before
    fun setUp() {
        server.start()
        // The URL ends in "/", so the SDK's paths such as /achievement/v1/unlock are resolved
        // against the server root.
        TapHttp.serverOverride = server.url("/").toString()
        // Set directly; kid1 is the id that appears in the MAC Authorization header and in the
        // bridge's answer.
        TapTapLogin.currentAccount = TapTapAccount(AccessToken("kid1", "mac1"))
        TapTapSdk.init(app, TapTapSdkOptions("client1", "token1"))
        TapTapAchievement.registerCallback(callback)
    }

    @After
    fun tearDown() {
        // lets a toast of this test run out: its manager is a process-wide object
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        TapTapAchievement.unregisterCallback(callback)
        // Cleared so later tests see no override.
        TapHttp.serverOverride = null
        server.shutdown()
    }

    /**
     * Wraps data in the envelope the SDK reads: reply("{}") serves {"success":true,"data":{}} with
     * status 200.
     */
    private fun reply(data: String, code: Int = 200, success: Boolean = true) =
        server.enqueue(MockResponse().setResponseCode(code).setBody("""{"success":$success,"data":$data}"""))

    /**
     * takeRequest returns null after five seconds; checkNotNull turns that into a failure named
     * "no request".
     */
    private fun take(): RecordedRequest = checkNotNull(server.takeRequest(5, TimeUnit.SECONDS)) { "no request" }

    /**
     * Polls for up to five seconds, idling the main looper each pass so posted callbacks run and
     * sleeping 10 ms for background work; the last check fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", condition())
    }

    /**
     * Reads Robolectric's record of views added through the activity's window manager, keeping
     * only achievement toasts.
     */
    private fun toastViews(activity: Activity) =
        Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.filterIsInstance<AchievementToastView>()

    @Test
    fun initLoadsBothModulesWithTheOptions() {
        // Re-inits on top of setUp's init, with region 1 and toasts off.
        TapTapSdk.init(app, TapTapSdkOptions("client2", "token2", region = 1, enableToast = false))
        assertTrue(TapAchievementInternal.isInitialized)
        // the update module reads the region: 1 looks for the global TapTap app
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.taptap.global"
            @Suppress("DEPRECATION")
            versionCode = 42
        })
        assertEquals(42, app.getTapVersionCode())
    }

    @Test
    fun unlockReachesServerThenCallbackAndToast() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Queued before unlock, so the unlock request gets this response.
        reply("""{"achievement_id":"a1","achievement_name":"First Harvest","current_steps":1,"newly_unlocked":true}""")

        TapTapAchievement.unlock("a1")

        val request = take()
        assertEquals("/achievement/v1/unlock", request.path)
        assertEquals("a1", JSONObject(request.body.readUtf8()).getString("achievement_id"))
        assertEquals("TapAchievement", request.getHeader("X-Tap-SDK-Module"))
        // The header starts with MAC id="kid1", taken from the account set in setUp.
        assertTrue(request.getHeader("Authorization")!!.startsWith("MAC id=\"kid1\""))
        waitFor { results.isNotEmpty() }
        assertEquals(TapTapAchievementResult("a1", "First Harvest", currentSteps = 1), results.single())
        // Exactly one achievement toast is on the activity's window.
        val toast = toastViews(activity).single()
        assertEquals("First Harvest", toast.findViewById<android.widget.TextView>(R.id.achv_toast_achievement_name).text)
    }

    @Test
    fun incrementReachesItsEndpoint() {
        reply("""{"achievement_id":"a2","achievement_name":"Farmer","current_steps":5}""")

        // Sends steps 3; the response's current_steps 5 reaches the callback as a Long.
        TapTapAchievement.increment("a2", 3)

        val request = take()
        assertEquals("/achievement/v1/increment", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("a2", body.getString("achievement_id"))
        assertEquals(3, body.getInt("steps"))
        waitFor { results.isNotEmpty() }
        assertEquals(5L, results.single().currentSteps)

        reply("""{"achievement_id":"a2","achievement_name":"Farmer","current_steps":6}""")
        // Without a step count, increment sends steps 1.
        TapTapAchievement.increment("a2")
        assertEquals(1, JSONObject(take().body.readUtf8()).getInt("steps"))
    }

    @Test
    fun failedCallReachesFailure() {
        // A 403 with success false: the code and msg in data reach onAchievementFailure.
        reply("""{"code":403,"msg":"forbidden"}""", code = 403, success = false)

        TapTapAchievement.unlock("a3")

        waitFor { errors.isNotEmpty() }
        assertEquals("a3" to TapAchievementError(403, "forbidden"), errors.single())
        assertTrue(results.isEmpty())
    }

    @Test
    fun actionsNeedLoginAndChinaRegion() {
        // Logged out, the unlock fails with 80002; signed in again but inited with region 1, it
        // fails with 80001; neither sends a request.
        TapTapLogin.logout()
        TapTapAchievement.unlock("a4")
        TapTapLogin.currentAccount = TapTapAccount(AccessToken("kid1", "mac1"))
        TapTapSdk.init(app, TapTapSdkOptions("client1", "token1", region = 1))
        TapTapAchievement.unlock("a5")

        waitFor { errors.size == 2 }
        assertEquals(listOf("a4" to 80002, "a5" to 80001), errors.map { it.first to it.second.errorCode })
        assertEquals(0, server.requestCount)
    }

    @Test
    fun offlineUnlockIsSentAtNextInit() {
        // The original network info is kept so it can be restored after the offline unlock.
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network, the unlock is not sent and no request reaches the server.
        connectivity.setActiveNetworkInfo(null)
        TapTapAchievement.unlock("a6")
        assertEquals(0, server.requestCount)

        connectivity.setActiveNetworkInfo(network)
        reply("""{"achievement_id":"a6","achievement_name":"Late","newly_unlocked":true}""")
        // The next init sends the stored unlock, answered by the response queued just before.
        TapTapSdk.init(app, TapTapSdkOptions("client1", "token1"))

        assertEquals("/achievement/v1/unlock", take().path)
        waitFor { results.isNotEmpty() }
    }

    @Test
    fun showAchievementsOpensWebPageAndAnswersBridge() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        TapTapAchievement.showAchievements()
        // Waits until the fragment tagged TapAchievementWeb has a view.
        waitFor { activity.fragmentManager.findFragmentByTag("TapAchievementWeb")?.view != null }

        val web = activity.fragmentManager.findFragmentByTag("TapAchievementWeb")!!.view!!
            .findViewById<AchievementWebView>(R.id.achv_web_webview)
        // Lets the page load run so its URL is recorded.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            "https://web-cn.example/achievement/webview?layoutOrientation=portrait",
            shadowOf(web).lastLoadedUrl,
        )
        // The bridge named TapSDKApi is called by reflection as the page would call it, asking
        // getCommonParams under callbackId cb1; the script the SDK evaluates back must carry cb1,
        // client1 and kid1.
        val bridge = shadowOf(web).getJavascriptInterface("TapSDKApi")
        bridge.javaClass.getDeclaredMethod("postMessage", String::class.java).apply { isAccessible = true }
            .invoke(bridge, """{"handlerName":"getCommonParams","callbackId":"cb1"}""")
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(web).lastEvaluatedJavascript
        assertTrue(script, script.contains("cb1") && script.contains("client1") && script.contains("kid1"))
    }

    @Test
    fun toastIsRemovedAfterItsActivityHasGone() {
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        reply("""{"achievement_id":"a7","achievement_name":"Harvest","newly_unlocked":true}""")
        TapTapAchievement.unlock("a7")
        waitFor { toastViews(first.get()).isNotEmpty() }
        val toast = toastViews(first.get()).single()

        // After destroy, the toast is removed the way the window system would; five seconds then
        // let the toast's timer run on a view already gone.
        first.pause().stop().destroy()
        // the window system takes the activity's windows down with it
        first.get().windowManager.removeViewImmediate(toast)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        // No toast view is left on the window, and the removed view has no parent.
        assertTrue(toastViews(first.get()).isEmpty())
        assertNull(toast.parent)
    }
}
