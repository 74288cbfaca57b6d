package calbevan

import android.app.Activity
import android.os.Looper
import android.view.View
import com.lanvilia.alone.stubserver.StubServer
import com.velnelia.cgad.CgAdSdk
import com.velnelia.cgad.player.CgAdBasePlayActivity
import com.velnelia.cgad.player.CgAdPortraitScapePlayActivity
import com.velnelia.cgad.util.CgInitContentProvider
import com.velnelia.cgad.util.SharePreferenceUtil
import com.velnelia.cgad.util.TimeHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The ad jobs as the game reaches them: AdManager against the stand-in ad server. */
@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private lateinit var server: StubServer
    private lateinit var game: Activity
    private val results = CopyOnWriteArrayList<Pair<Boolean, JSONObject>>()

    @Before
    fun setUp() {
        CgAdSdk.mSdk = null
        SharePreferenceUtil.share = null
        TimeHelper.timeOffset = 0
        val app = RuntimeEnvironment.getApplication()
        // MxApplication sets it; the DataStore behind the device id keeps the first one.
        if (ContextSource.getApplication() == null) ContextSource.setApplication(app)
        val provider = app.packageManager.resolveContentProvider("com.lanvilia.alone.CgInitContentProvider", 0)
        Robolectric.buildContentProvider(CgInitContentProvider::class.java).create(provider)
        server = StubServer().start(0)
        System.setProperty(ServerSetting.PROPERTY, server.port().toString())
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // As MainActivity and SalGameBridge join it.
        AdManager.loadAds(game)
        AdManager.initAd(game)
        AdManager.setAdListener { success, json -> results.add(success to json) }
        waitFor { CgAdSdk.getInstance().config.appNo != 0 }
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerSetting.PROPERTY)
        server.stop()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun openPlayer(code: String): CgAdBasePlayActivity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CgAdPortraitScapePlayActivity::class.java.name, intent.component!!.className)
        assertEquals(code, intent.getStringExtra(CgAdBasePlayActivity.KEY_OF_PARAM_REQUEST_CODE))
        assertEquals(3, intent.getIntExtra(CgAdBasePlayActivity.KEY_OF_PARAM_GAME_INDEX, -1))
        return Robolectric.buildActivity(CgAdPortraitScapePlayActivity::class.java, intent).setup().get()
    }

    private fun assertResult(success: Boolean, code: String, msg: String) {
        assertEquals(1, results.size)
        val (flag, json) = results[0]
        assertEquals(success, flag)
        assertEquals(success, json.getBoolean("_result_"))
        assertEquals(code, json.getString("requestCode"))
        assertEquals(msg, json.getString("msg"))
    }

    @Test
    fun anAdWatchedToTheEndReportsSuccess() {
        val code = AdManager.showAd(game, "2", "3", "1")
        val player = openPlayer(code)
        waitFor { player.currentCgAdDetail != null }
        assertTrue(player.currentCgAdDetail.imageVerticalUrl.startsWith("http://localhost:${server.port()}/advertisement/media/"))
        assertEquals(View.INVISIBLE, player.imgClose.visibility)

        // The stand-in's ads run for 15 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals(View.VISIBLE, player.imgClose.visibility)
        assertTrue(results.isEmpty())
        player.imgClose.performClick()

        assertResult(true, code, "")
    }

    @Test
    fun closingEarlyReportsTheSkippedAd() {
        val code = AdManager.showAd(game, "2", "3")
        val player = openPlayer(code)
        waitFor { player.currentCgAdDetail != null }

        player.onBackPressed()

        assertResult(false, code, Localizer.getMessage("KEY_OF_HAD_SKIP_AD"))
    }

    @Test
    fun aLoadFailureReportsNoAd() {
        server.stop()
        val code = AdManager.showAd(game, "2", "3")
        val player = openPlayer(code)

        waitFor { ShadowToast.getLatestToast() != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertTrue(player.isFinishing)
        assertResult(false, code, Localizer.getMessage("KEY_OF_NO_AD_CACHE"))
    }
}
