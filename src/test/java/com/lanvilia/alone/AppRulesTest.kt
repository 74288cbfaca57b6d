/*
 * Robolectric tests that each check one rule of the app through AppDriver: the launch path once
 * consent and permission are stored, when the Android ID is read, how pay results reach both
 * callbacks, how a WeChat answer and the server's order state decide a payment, the registration
 * answer, crash logging, the main screen's overlays, ErrorResult parceling and the auto-hide
 * observer's lifecycle. The server is reached once per class before any test, and each test then
 * starts from device(), network() and paid(true), in that order. Requests to the game go through
 * AppDriver.send, whose returned list fills as answers arrive, so tests poll it with
 * AppDriver.until.
 */
package com.lanvilia.alone

import android.content.Intent
import android.os.Parcel
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import calbevan.CrashHandler
import calbevan.PayHelper
import calbevan.PermissionStore
import com.dialog.UserArgumentDialog
import com.lanvilia.alone.net.ErrorResult
import com.lanvilia.alone.repository.PayRepository
import com.lanvilia.alone.util.ext.AutoHideLastItemObserver
import com.lanvilia.alone.wxapi.WXPayEntryActivity
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.dialog.AgeLimitTipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The rules the app's jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class AppRulesTest {
    /**
     * Runs once before any test of the class. The value of AppDriver.server is discarded, so the
     * read happens only for its getter's effect before setUp's calls.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            AppDriver.server
        }
    }

    /**
     * Runs before each test, so every test starts with paid(true) set.
     */
    @Before
    fun setUp() {
        AppDriver.device()
        AppDriver.network()
        AppDriver.paid(true)
    }

    @Test
    fun agreedPrivacyAndAskedPermissionGoStraightToTheGame() {
        // With both flags stored as true, launch should skip the permission request, which is why
        // lastRequestedPermission is expected to be null.
        PermissionStore.putBoolean(AppDriver.app, UserArgumentDialog.getArgumentKey(), true)
        PermissionStore.putBoolean(AppDriver.app, "KEY_OF_HAD_GET_PERMISSION", true)
        val launch = AppDriver.start<LaunchActivity>(AppDriver.launcherIntent()).get()
        // Lets launch's delayed step run before the next started activity is checked.
        AppDriver.advance(2000)
        assertNull(shadowOf(launch).lastRequestedPermission)
        assertEquals(MainActivity::class.java.name, AppDriver.nextStarted(launch)!!.component!!.className)
    }

    @Test
    fun androidIdIsReadFromSecureSettingsOnlyAfterAgreement() {
        // getAndroidId is private, so it is reached by reflection with isAccessible set.
        val read = MxApplication::class.java.getDeclaredMethod("getAndroidId").apply { isAccessible = true }
        Settings.Secure.putString(AppDriver.app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        val before = read.invoke(AppDriver.app) as String
        // Before the agreement flag is set, the returned ID differs from the Secure setting,
        // showing the setting is not read yet.
        assertTrue(before != "a1b2c3d4")
        PermissionStore.putBoolean(AppDriver.app, UserArgumentDialog.getArgumentKey(), true)
        assertEquals("a1b2c3d4", read.invoke(AppDriver.app))
        // Once read after agreement, the ID is also stored under key_android_id.
        assertEquals("a1b2c3d4", PermissionStore.getString(AppDriver.app, "key_android_id", ""))
    }

    @Test
    fun payResultsReachTheGameAndTheShop() {
        val counts = ArrayList<String>()
        val logins = ArrayList<String>()
        PayHelper.setCountCallback { state, msg -> counts.add("$state $msg") }
        PayHelper.setLoginCallback { ok, msg -> logins.add("$ok $msg") }
        // Only the count callback is invoked, yet logins fills too: the count callback forwards to
        // the login callback, mapping state 1 to true and -1 to false with the same message.
        PayHelper.getCountCallback()!!.invoke(1, "支付成功")
        PayHelper.getCountCallback()!!.invoke(-1, "支付失败")
        assertEquals(listOf("1 支付成功", "-1 支付失败"), counts)
        assertEquals(listOf("true 支付成功", "false 支付失败"), logins)
    }

    @Test
    fun weChatPayResultReachesThePayCallback() {
        val counts = ArrayList<String>()
        PayHelper.setCountCallback { state, msg -> counts.add("$state $msg") }
        // Builds the result intent with command 5 and the given error code.
        fun result(errCode: Int) = Intent(AppDriver.app, WXPayEntryActivity::class.java)
            .putExtra("standin.wechat.command", 5).putExtra("standin.wechat.err_code", errCode)
        val entry = AppDriver.start<WXPayEntryActivity>(result(-1)).get()
        // The entry activity finishes itself once it has handled the result.
        assertTrue(entry.isFinishing)
        AppDriver.start<WXPayEntryActivity>(result(-2))
        // Error codes -1 and -2 both reach the count callback with state 0, each with its own
        // message.
        assertEquals(listOf("0 支付失败", "0 支付取消"), counts)
    }

    @Test
    fun weChatPaymentIsPaidOnlyWhenTheServerConfirmsTheOrder() {
        val (controller, _) = AppDriver.main()
        val main = controller.get()
        // Login and verification happen before the buy request.
        AppDriver.login()
        AppDriver.verify(main)
        val buy = AppDriver.send("""{"type":"muxiStartBuy","data":{"goodId":"2"}}""")
        AppDriver.idle()
        // The latest dialog is the pay dialog; one second passes before each click so its delayed
        // steps can run.
        val pay = ShadowDialog.getLatestDialog()
        AppDriver.advance(1000)
        pay.findViewById<View>(R.id.ll_weixin).performClick()
        AppDriver.advance(1000)
        pay.findViewById<View>(R.id.tv_confirm_pay).performClick()
        AppDriver.until { buy.isNotEmpty() }
        // The first answer to the script has state 0, alongside the toast checked next.
        assertEquals(0, buy[0].getInt("state"))
        assertEquals("您的手机未安装微信", ShadowToast.getTextOfLatestToast())
        // Kept so the same order can be put back into PayRepository.currentSku before the second
        // answer.
        val order = PayRepository.currentSku!!

        // Clears toasts, starts WXPayEntryActivity with error code 0, waits for a toast and
        // returns its text.
        fun weChatAnswersOk(): String {
            ShadowToast.reset()
            AppDriver.start<WXPayEntryActivity>(Intent(AppDriver.app, WXPayEntryActivity::class.java)
                .putExtra("standin.wechat.command", 5).putExtra("standin.wechat.err_code", 0))
            AppDriver.until { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        // WeChat's ok alone is not enough: while the server still reports WAIT_BUYER_PAY, the
        // result is a failure.
        assertEquals("支付失败:WAIT_BUYER_PAY", weChatAnswersOk())
        PayRepository.currentSku = order
        // After the server marks the order paid, the same ok answer yields success.
        AppDriver.server.shop.markPaid(order.orderId)
        assertEquals("支付成功", weChatAnswersOk())
    }

    @Test
    fun registeredAccountIsAnsweredWithItsNameAndPassword() {
        AppDriver.main()
        val answers = AppDriver.send("""{"type":"callRegisterOnlyInterface","data":{"wIndex":"7"}}""")
        AppDriver.until { answers.isNotEmpty() }
        val name = answers[0].getString("userName")
        // The whole answer is the failure message; the check also rejects the literal string
        // "null" that a missing name can serialize to.
        assertTrue(answers[0].toString(), name.isNotEmpty() && name != "null")
        // The name and password must match what CgAntiAddiction holds for the app.
        assertEquals(CgAntiAddiction.getInstance().getUserName(AppDriver.app), name)
        assertEquals(CgAntiAddiction.getInstance().getPwd(AppDriver.app), answers[0].getString("password"))
    }

    @Test
    fun crashIsWrittenToTheLogAndHandedOn() {
        val handedOn = ArrayList<Throwable>()
        // Saved and restored in finally, so the handler set here does not outlive this test.
        val original = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        val crash = IllegalStateException("harvest failed")
        try {
            CrashHandler.getInstance().init(AppDriver.app)
            // CrashHandler's init installs itself as the default handler; the assertion after it
            // shows the crash is passed on to the handler set just before.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
        assertEquals(listOf<Throwable>(crash), handedOn)
        val log = File(android.os.Environment.getExternalStorageDirectory(), "1/muxi_log.txt")
        // Polled, because the log is not checked as written by the time the handler returns.
        AppDriver.until { log.exists() && log.readText().contains("harvest failed") }
        assertTrue(log.readText().contains("IllegalStateException: harvest failed"))
    }

    @Test
    fun memoryOverlayWelcomeAndAgeTipShowOnTheMainScreen() {
        val (controller, _) = AppDriver.main()
        val main = controller.get()
        // The memory text starts hidden; the isShowMemoryInfo message turns it on and, after 1.5
        // seconds, it starts with "Memory used: ".
        assertEquals(View.GONE, main.findViewById<View>(R.id.memoryInfoText).visibility)
        AppDriver.send("""{"type":"isShowMemoryInfo","isShow":true}""")
        AppDriver.advance(1500)
        assertTrue(main.findViewById<TextView>(R.id.memoryInfoText).text.startsWith("Memory used: "))

        // The welcome text is shown, then hidden again once three seconds pass.
        main.checkWelcomeTips()
        AppDriver.idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_welcome).visibility)
        AppDriver.advance(3000)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_welcome).visibility)

        main.findViewById<View>(R.id.img_tips).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is AgeLimitTipDialog)
    }

    @Test
    fun errorResultComesBackWholeFromAParcel() {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(ErrorResult().apply { code = 500105; message = "登录已失效" }, 0)
        // Rewinds to the start; without it, the read would begin after the written data.
        parcel.setDataPosition(0)
        // Uses the class-typed readParcelable overload, so the result is already an ErrorResult.
        val back = parcel.readParcelable(ErrorResult::class.java.classLoader, ErrorResult::class.java)!!
        parcel.recycle()
        assertEquals(500105, back.code)
        assertEquals("登录已失效", back.message)
    }

    @Test
    fun autoHideObserverFollowsItsScreenFromStartToDestroy() {
        // Only created here; the observer is added after create, then the rest of the lifecycle is
        // driven in one chain.
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).create()
        val observer = AutoHideLastItemObserver()
        observer.recyclerView = RecyclerView(screen.get())
        observer.scrollListener.canLoadMore = { true }
        screen.get().lifecycle.addObserver(observer)
        // There is no assertion: the test passes if the observer handles every event from start to
        // destroy without throwing.
        screen.start().resume().pause().stop().destroy()
    }
}
