package com.lanvilia.alone

import android.content.Intent
import android.os.Looper
import android.view.View
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.velnelia.cgad.player.CgAdBasePlayActivity
import com.velnelia.cgad.player.CgAdPortraitScapePlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Modifier
import java.time.Duration

/**
 * The game's ad request and its achievement unlock, from the game's script through the bridge to
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class GameJoinsTest {
    @Before
    fun setUp() {
        AppDriver.device()
        AppDriver.network()
    }

    /**
     * The achievement client made again by its own initialiser, as in a new process that started
     * with the setting: it reads its host once per process (class loader), and other test classes
     * in this sandbox may have made it first, without the setting or with another server's port.
     */
    private fun newAchievementClient() {
        val file = Class.forName("com.taptap.sdk.achievement.internal.TapAchievementApiKt")
        val make = file.declaredMethods.single {
            Modifier.isPrivate(it.modifiers) && it.parameterCount == 0 && it.returnType == TapHttp::class.java
        }
        make.isAccessible = true
        val lazy = file.getDeclaredField("netApi\$delegate").apply { isAccessible = true }.get(null)
        lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, make.invoke(null))
    }

    /** The activity the app was asked to start last of the given class. */
    private fun started(cls: Class<*>): Intent? {
        var found: Intent? = null
        while (true) {
            val next = shadowOf(AppDriver.app).nextStartedActivity ?: return found
            if (next.component?.className == cls.name) found = next
        }
    }

    @Test
    fun adRequestFromTheGamePlaysTheServersAdAndReportsSuccessToTheScript() {
        val (_, render) = AppDriver.main()
        render.executeJS("var adResult = null;\n" +
            "var adCode = SAL_showADVideo(function (ok, data) { adResult = 'finish ' + ok + ' ' + data.requestCode + ' ' + data.msg; },\n" +
            "  function (ok, data) { adResult = 'cancel ' + ok + ' ' + data.msg; },\n" +
            "  JSON.stringify({wIndex: '3', adType: '2', offlineTrend: '1'}));")
        val code = AppDriver.js("adCode").toString()
        val intent = started(CgAdPortraitScapePlayActivity::class.java)!!
        assertEquals(code, intent.getStringExtra(CgAdBasePlayActivity.KEY_OF_PARAM_REQUEST_CODE))
        assertEquals(3, intent.getIntExtra(CgAdBasePlayActivity.KEY_OF_PARAM_GAME_INDEX, -1))
        val player = AppDriver.start<CgAdPortraitScapePlayActivity>(intent).get()
        AppDriver.until { player.currentCgAdDetail != null }
        assertTrue(player.currentCgAdDetail.imageVerticalUrl.startsWith(AppDriver.server.baseUrl() + "advertisement/media/"))
        assertEquals(View.INVISIBLE, player.imgClose.visibility)

        // the stand-in's ads run for 15 seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals(View.VISIBLE, player.imgClose.visibility)
        player.imgClose.performClick()
        AppDriver.idle()
        assertNull(AppDriver.js("adResult"))
        AppDriver.frames(render, 1)
        assertEquals("finish true $code ", AppDriver.js("adResult"))
    }

    @Test
    fun achievementUnlockedFromTheGameReachesTheServerThroughTheSetting() {
        val (controller, _) = AppDriver.main()
        // the player signed in to TapTap (the sign-in stand-in; the game's login is AppJobsTest's)
        TapTapLogin.loginWithScopes(controller.get(), arrayOf("public_profile"), object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result: TapTapAccount) {}
            override fun onFail(exception: TapTapException) {}
            override fun onCancel() {}
        })
        AppDriver.server.achievements.define("first_harvest_joins", "第一次丰收", 0)
        newAchievementClient()
        assertNull(TapHttp.serverOverride)
        val kid = TapTapLogin.getCurrentTapAccount()!!.accessToken.kid

        val answers = AppDriver.send("""{"type":"achievementUnlocked","achievement":"first_harvest_joins"}""")
        AppDriver.until { AppDriver.server.achievements.unlockedBy(kid).isNotEmpty() }
        assertEquals("{}", answers[0].toString())
        assertEquals(listOf("first_harvest_joins"), AppDriver.server.achievements.unlockedBy(kid))
    }
}
