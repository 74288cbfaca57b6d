/*
 * Gives each anti-addiction test a fresh server whose port is passed through a system property, an
 * empty stored user, a resumed Activity, and the kit configured with a host callback that records
 * its calls. Teardown clears dialogs, drains the main looper, resets the static active-activity
 * count and stops the server. The helpers drive Robolectric's paused main looper: idle advances
 * its clock, while settle and settleRequests poll it against real background threads. The
 * remaining helpers build stored users, China-time clocks and ID numbers.
 */
package com.velnelia.opalyer.antiaddictionkit

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import calbevan.ContextSource
import calbevan.ServerSetting
import com.lanvilia.alone.stubserver.StubServer
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult
import com.velnelia.opalyer.antiaddictionkit.dialog.BaseActivityDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.BaseDialog
import com.velnelia.opalyer.antiaddictionkit.util.AntiAddictionCheckCallback
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import com.velnelia.opalyer.antiaddictionkit.v2.arch.AntiAddictionLifecycleListener
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.TimeZone

/** The kit configured as the app configures it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
abstract class KitTestBase {
    lateinit var server: StubServer
    lateinit var activity: Activity
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * kit is fetched on every access, and startKit sets every option and the callback again before
     * each test, so no setting is left to a default.
     */
    val kit: CgAntiAddiction get() = CgAntiAddiction.getInstance()
    /** What the host callback was told: "continue" / "exit". */
    val hostCalls = mutableListOf<String>()

    @Before
    fun startKit() {
        server = StubServer().start(0)
        // port() is read after start, so the property names the port the server actually bound.
        System.setProperty(ServerSetting.PROPERTY, server.port().toString())
        ContextSource.setApplication(app)
        SharePreferenceUtil.deleteUserInfo(app)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        kit.setGameName("丰收之路").setNeedPrivacyNotice(false).setNeedAntiAddiction(true)
            .setChannelName("taptap").setFlavorName("fszl").setSourceGindex("")
            .setScreenOrientation(1).setSourcePlatFrom(1).setViewStyle(1)
            .setCallback(object : AntiAddictionCheckCallback {
                override fun continuePlay() { hostCalls += "continue" }
                override fun exit() { hostCalls += "exit" }
            })
        kit.updateActivity(activity)
    }

    @After
    fun stopKit() {
        BaseDialog.clear()
        BaseActivityDialog.clear()
        idle()
        // The count is held on the type itself, so without this reset it would carry into the next
        // test.
        AntiAddictionLifecycleListener.activeActivityCount.set(0)
        System.clearProperty(ServerSetting.PROPERTY)
        server.stop()
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until the background requests have answered and [cond] holds. */
    fun settle(what: String = "condition", cond: () -> Boolean) {
        // Up to 500 rounds with a 10 ms sleep give background threads about five seconds of real
        // time; the looper runs before each check so that posted answers are delivered.
        repeat(500) {
            idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Runs the main looper until every request the kit sent has answered and its answer has run. */
    fun settleRequests() = settle("the kit's requests") {
        // Only threads whose class is nested in ThreadSwitchHelper are waited for; work started on
        // other threads is not covered.
        Thread.getAllStackTraces().keys.none { it.isAlive && it.javaClass.enclosingClass == ThreadSwitchHelper::class.java } &&
            shadowOf(Looper.getMainLooper()).isIdle
    }

    /** A click after the kit's repeated-click windows have passed. */
    fun click(v: View) {
        idle(3100)
        v.performClick()
    }

    inline fun <reified T : Dialog> showing(): T? =
        ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing }

    fun storedUser(): LoginResult? = SharePreferenceUtil.getUserInfo(app)

    fun storeUser(uid: Int, age: Int, birthday: String?, token: String) =
        SharePreferenceUtil.updateUserInfo(app, CgGsonUtil.toJson(LoginResult().also {
            it.uid = uid; it.age = age; it.birthday = birthday; it.token = token; it.loginName = "u$uid"
        }))

    /** Sets the stand-in's clock to [cn] ("yyyy-MM-dd HH:mm", China time). */
    fun serverTime(cn: String) {
        // The offset is the target minus now, so a moment in the past gives a negative value.
        server.users.setClockOffset(cnMillis(cn) - System.currentTimeMillis())
    }

    fun cnMillis(cn: String): Long = SimpleDateFormat("yyyy-MM-dd HH:mm").also {
        it.timeZone = TimeZone.getTimeZone("GMT+8:00")
    }.parse(cn)!!.time

    /** An 18-digit ID number of someone born on [birthday] (yyyyMMdd). */
    fun idCard(birthday: String, serial: String = "0011") = "110101$birthday$serial"
}
