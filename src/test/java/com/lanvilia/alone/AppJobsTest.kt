/*
 * Drives the app's jobs under Robolectric through AppDriver: the launch screen's privacy dialog
 * and permission request, then the main screen's game view and the bridge messages the game sends.
 * A single server is started once for the class, and each test prepares the device, rebuilds the
 * app's network against that server and sets billing to unpaid. Bridge answers arrive in the
 * returned lists asynchronously, so tests idle the main looper or wait with until before reading
 * them. Process-wide state that earlier tests change, such as the dialog flag, the back-press time
 * and the language, is reset where a test depends on it.
 */
package com.lanvilia.alone

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import calbevan.Localizer
import com.engine.openglesengine.base.GlobalData
import com.lanvilia.alone.pay.PaySelectClientDialog
import com.lanvilia.alone.pay.ShopActivity
import com.lanvilia.alone.util.AppUtil
import com.lanvilia.alone.util.FloatInputView
import com.lanvilia.alone.util.LogViewerActivity
import com.lanvilia.alone.web.WebActivity
import com.taptap.sdk.login.TapTapLogin
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The app's jobs, each from the start the README command runs, through the app's own classes. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Reading the lazy property starts the server and sets its port property once, before
            // any setUp builds the network on it.
            AppDriver.server
        }
    }

    /**
     * Order matters: device grants permissions and creates providers, network then replaces the
     * cached service with one for this test's application, and paid(false) resets the static
     * answer that purchaseCheckShowsUnpaidDialogUnlessBought sets to true.
     */
    @Before
    fun setUp() {
        AppDriver.device()
        AppDriver.network()
        AppDriver.paid(false)
    }

    /**
     * Starts the launch screen from the manifest's launcher intent and returns it with the latest
     * dialog.
     */
    private fun privacyDialog(): Pair<LaunchActivity, android.app.Dialog> {
        val launch = AppDriver.start<LaunchActivity>(AppDriver.launcherIntent()).get()
        // Advancing the clock by 2000 ms runs any work the launch screen posts with a delay in
        // that time, so the dialog can be read afterwards.
        AppDriver.advance(2000)
        return launch to ShadowDialog.getLatestDialog()
    }

    @Test
    fun startAgreesAsksStorageAndOpensMainScreen() {
        val (launch, dialog) = privacyDialog()
        assertEquals("欢迎使用丰收之路", dialog.findViewById<TextView>(R.id.ua_pop_title_tv).text.toString())
        // Agreeing leads to the storage permission request checked next.
        dialog.findViewById<View>(R.id.ua_pop_sure_bt).performClick()

        val request = shadowOf(launch).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0])
        // Both results are 0, which is PackageManager.PERMISSION_GRANTED, so the grant path that
        // starts the main screen is taken.
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        assertEquals(MainActivity::class.java.name, AppDriver.nextStarted(launch)!!.component!!.className)
        assertTrue(launch.isFinishing)
    }

    @Test
    fun privacyRefuseQuitsAndItsLinksOpenWebPages() {
        val (launch, dialog) = privacyDialog()
        // The dialog's text carries its links as spans.
        val content = dialog.findViewById<TextView>(R.id.ua_pop_tv).text as Spanned
        val spans = content.getSpans(0, content.length, ClickableSpan::class.java)
        // Sorting by start offset puts the spans in reading order before their text is compared.
        assertEquals(listOf("《用户协议》", "《隐私政策》"),
            spans.sortedBy { content.getSpanStart(it) }.map { content.substring(content.getSpanStart(it), content.getSpanEnd(it)) })
        // Clicking the privacy span should start the web screen with the privacy page URL.
        spans.first { content.substring(content.getSpanStart(it), content.getSpanEnd(it)) == "《隐私政策》" }.onClick(dialog.findViewById(R.id.ua_pop_tv))
        val page = AppDriver.nextStarted(launch)!!
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra("url")!!.contains("#/Privacy"))

        // Refusing finishes the launch screen and starts nothing, so nextStarted returns null.
        dialog.findViewById<View>(R.id.ua_pop_cancel_tv).performClick()
        assertTrue(launch.isFinishing)
        assertNull(AppDriver.nextStarted(launch))
    }

    @Test
    fun mainScreenRunsTheGameWhoseButtonsTheBridgeAnswers() {
        // main() returns once the game view exists and two frames have run, so its text elements
        // are on screen.
        val (main, render) = AppDriver.main()
        assertTrue(AppDriver.gameTexts().containsAll(listOf("丰收之路", "设备与用户", "登录", "商城", "购买", "输入")))

        // tapText taps the centre of that label in game coordinates.
        AppDriver.tapText(render, "设备与用户")
        // Idling lets the bridge answer; the frames after it let the script draw the answer.
        AppDriver.idle()
        AppDriver.frames(render, 2)
        // lastAnswer is a global that the game script sets.
        val answer = AppDriver.js("lastAnswer").toString()
        assertTrue(answer, answer.startsWith("getDeviceAndUser: {\"result\":true"))
        assertTrue(answer, answer.contains("\"appVer\":\"1.1.20250215\""))
        // The same answer must also appear among the game's shown texts.
        assertTrue(AppDriver.gameTexts().contains(answer))
        assertGameClearOfTheScreensViews(main.get())
        // the same on a 1080 x 2280 phone at density 3
        RuntimeEnvironment.setQualifiers("w360dp-h760dp-xxhdpi")
        val (phone, phoneRender) = AppDriver.main()
        AppDriver.tapText(phoneRender, "设备与用户")
        AppDriver.idle()
        AppDriver.frames(phoneRender, 2)
        // 360 dp at density 3 gives 1080 pixels of game width.
        assertEquals(1080, GlobalData.gameWidth)
        assertGameClearOfTheScreensViews(phone.get())
    }

    /** Every element of the game lies inside the canvas and clear of the main screen's own views. */
    private fun assertGameClearOfTheScreensViews(main: MainActivity) {
        // Window coordinates, so the game frame and the other views are compared in the same
        // space.
        fun rect(view: View): RectF {
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            return RectF(at[0].toFloat(), at[1].toFloat(), (at[0] + view.width).toFloat(), (at[1] + view.height).toFloat())
        }
        val canvas = rect(main.findViewById(R.id.game_fl))
        // The game frame must start at the window's origin and be exactly the game's size.
        assertEquals(RectF(0f, 0f, GlobalData.gameWidth.toFloat(), GlobalData.gameHeight.toFloat()), canvas)
        val views = listOf(R.id.tv_upload_log, R.id.img_tips, R.id.tv_tips).map { rect(main.findViewById(it)) }
        for (e in AppDriver.gameElements()) {
            // An element's extent is its position plus its size times its scale.
            val r = RectF(e.curPosX, e.curPosY, e.curPosX + e.width * e.scaleX, e.curPosY + e.height * e.scaleY)
            assertTrue("$r in $canvas", canvas.contains(r))
            views.forEach { assertFalse("$r on $it", RectF.intersects(r, it)) }
        }
    }

    @Test
    fun loginSignsInTheTapTapAccountAtTheServer() {
        val (controller, _) = AppDriver.main()
        // Status "1" is the first answer to the login message.
        assertEquals("1", AppDriver.login()[0].getString("status"))
        val token = com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction.getInstance().getToken(controller.get())
        // The server must know a user for the token the app stored after logging in.
        assertNotNull(AppDriver.server.users.uidOfToken(token))
        assertNotNull(TapTapLogin.getCurrentTapAccount())
    }

    @Test
    fun shopListsServerPricesAndBuyFromGameReportsUnpaid() {
        val (controller, _) = AppDriver.main()
        val main = controller.get()
        AppDriver.login()
        // The mall message starts the shop from the main screen, so its intent is taken from main.
        val mall = AppDriver.send("""{"type":"callPlatformMall"}""")
        val shopController = AppDriver.start<ShopActivity>(AppDriver.nextStarted(main)!!)
        AppDriver.advance(500)
        val list = shopController.get().findViewById<RecyclerView>(R.id.recycler_view)
        // Rows load from the server, so this waits for all three.
        AppDriver.until { list.childCount == 3 }
        // Each row gives its name, then its price with the buy label.
        assertEquals(listOf("商品1", "6 购买", "商品2", "30 购买", "商品3", "12.50 购买"),
            AppDriver.texts(list))
        // The shop is closed before the mall answer is checked.
        shopController.pause().stop().destroy()
        assertEquals("{}", mall[0].toString())

        // the pay dialog needs a verified user: the player verifies, then the game logs in again
        AppDriver.verify(main)
        val buy = AppDriver.send("""{"type":"muxiStartBuy","data":{"goodId":"1"}}""")
        AppDriver.idle()
        val pay = ShadowDialog.getLatestDialog() as PaySelectClientDialog
        // Clearing toasts first means the count covers only this purchase.
        ShadowToast.reset()
        pay.findViewById<View>(R.id.tv_confirm_pay)!!.performClick()
        AppDriver.until { buy.isNotEmpty() }
        // State -1 follows from setUp's paid(false).
        assertEquals(-1, buy[0].getInt("state"))
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("支付失败"))
        assertEquals(1, ShadowToast.shownToastCount())

        // after the game's buy, a shop purchase is answered by the shop alone; its cancel shows no toast
        val shop = AppDriver.start<ShopActivity>(Intent(main, ShopActivity::class.java))
        AppDriver.advance(500)
        val items = shop.get().findViewById<RecyclerView>(R.id.recycler_view)
        AppDriver.until { items.childCount == 3 }
        // Confirm should show exactly one toast and cancel none.
        for ((button, toasts) in listOf(R.id.tv_confirm_pay to 1, R.id.tv_cancel_pay to 0)) {
            ShadowToast.reset()
            // Each round first advances the clock by a second, so the two rounds' clicks are
            // spaced in time.
            AppDriver.advance(1000)
            items.getChildAt(0).findViewById<View>(R.id.tv_buy).performClick()
            AppDriver.idle()
            ShadowDialog.getLatestDialog().findViewById<View>(button)!!.performClick()
            // For cancel the wait ends at once, so the idle after it gives any late toast a chance
            // to show before the exact count is checked.
            AppDriver.until { ShadowToast.shownToastCount() >= toasts }
            AppDriver.idle()
            assertEquals(toasts, ShadowToast.shownToastCount())
        }
    }

    @Test
    fun buyGoodsFromGoogleAnswersItsOwnBuyOnce() {
        val (controller, _) = AppDriver.main()
        AppDriver.login()
        // not yet verified: the real-name dialog opens instead of the pay dialog, and nothing answers
        // (its "one dialog at a time" flag is process-wide, and earlier tests leave it set)
        RealNameTipDialog.dialogShowFlag.set(false)
        // Sent before verification, so only the real-name dialog opens.
        val early = AppDriver.send("""{"type":"buyGoodsFromGoogle","data":{"goodId":"1"}}""")
        AppDriver.until { AppDriver.latestDialog() is RealNameTipDialog }
        assertTrue(AppDriver.latestDialog() is RealNameTipDialog)
        AppDriver.verify(controller.get())
        // pay sends one message, lets the pay dialog appear, clicks the given button and waits for
        // that message's answer.
        fun pay(json: String, button: Int = R.id.tv_confirm_pay): List<JSONObject> {
            ShadowToast.reset()
            val answers = AppDriver.send(json)
            AppDriver.idle()
            AppDriver.advance(1000)
            ShadowDialog.getLatestDialog().findViewById<View>(button)!!.performClick()
            AppDriver.until { answers.isNotEmpty() }
            AppDriver.idle()
            return answers
        }
        pay("""{"type":"muxiStartBuy","data":{"goodId":"2"}}""")
        // The buy sent before verification got no answer, even after a later purchase succeeded.
        assertTrue(early.isEmpty())
        assertEquals(1, ShadowToast.shownToastCount())
        val buy = pay("""{"type":"buyGoodsFromGoogle","data":{"goodId":"1"}}""")
        // State "0" arrives as a string for this message type.
        assertEquals("0", buy[0].getString("state"))
        assertEquals(1, ShadowToast.shownToastCount())
        // Cancel also answers "0", with no toast.
        assertEquals("0", pay("""{"type":"buyGoodsFromGoogle","data":{"goodId":"1"}}""", R.id.tv_cancel_pay)[0].getString("state"))
        assertEquals(0, ShadowToast.shownToastCount())
        // No dialog is clicked for the unknown good 99.
        val unknown = AppDriver.send("""{"type":"buyGoodsFromGoogle","data":{"goodId":"99"}}""")
        AppDriver.idle()
        pay("""{"type":"muxiStartBuy","data":{"goodId":"2"}}""")
        // A later purchase does not answer the earlier buy list again.
        assertEquals(1, buy.size)
        // The unknown good never got an answer.
        assertTrue(unknown.isEmpty())
    }

    @Test
    fun bridgeAnswersTheGamesOtherMessages() {
        val (controller, _) = AppDriver.main()
        val main = controller.get()
        AppDriver.login()
        // Returns "none" if nothing answers within until's 10 s.
        fun answer(json: String): String {
            val answers = AppDriver.send(json)
            AppDriver.until { answers.isNotEmpty() }
            return answers.firstOrNull()?.toString() ?: "none"
        }
        assertEquals("""{"localLanguage":"zh-EN"}""", answer("""{"type":"getLanguage"}"""))
        assertEquals("""{"getPlatformInformation":304}""", answer("""{"type":"getPlatformInformation"}"""))
        assertEquals("""{"getTerminalInformation":1}""", answer("""{"type":"getTerminalInformation"}"""))
        assertEquals("""{"price":"30"}""", answer("""{"type":"getPriceByGoodsID","goodId":"2"}"""))
        assertEquals("""{"num":0}""", answer("""{"type":"findUserGoodsCount","goodId":"1"}"""))
        assertEquals("{}", answer("""{"type":"googleBuryingPoint","point_code":"level_up","point_params":{"level":"3"}}"""))
        assertEquals("{}", answer("""{"type":"achievementUnlocked","achievement":"first_harvest"}"""))
        assertEquals("""{"msg":"success"}""", answer("""{"type":"mxum","data":{"stage":"2"}}"""))
        // An unknown type is answered with the "falid" message, spelled as the bridge sends it.
        assertEquals("""{"msg":"falid"}""", answer("""{"type":"somethingElse"}"""))
        // This message gets no answer; it starts an activity whose data is the URL.
        AppDriver.send("""{"type":"callJumpUrl","url":"https://example.org/news"}""")
        assertEquals("https://example.org/news", AppDriver.nextStarted(main)!!.dataString)
        // Logging out also clears the stored token and the TapTap account, as the next two checks
        // show.
        assertEquals("""{"status":"1"}""", answer("""{"type":"logOut"}"""))
        assertEquals("", com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction.getInstance().getToken(main))
        assertNull(TapTapLogin.getCurrentTapAccount())
    }

    @Test
    fun webPageOpensFromTheGameAndAnswersOnReturn() {
        val (controller, _) = AppDriver.main()
        val answers = AppDriver.send("""{"type":"callOpenUserAgreement"}""")
        val intent = AppDriver.nextStarted(controller.get())!!
        // The intent the main screen started is run by hand, since Robolectric starts no activity
        // on its own.
        val web = AppDriver.start<WebActivity>(intent).get()
        assertEquals("用户协议", web.findViewById<TextView>(R.id.tv_webview_title).text.toString())
        web.findViewById<View>(R.id.iv_back_icon).performClick()
        assertTrue(web.isFinishing)
        // Delivers RESULT_OK to the main screen as if the web page returned; the game's answer is
        // sent only then.
        shadowOf(controller.get()).receiveResult(intent, Activity.RESULT_OK, null)
        assertEquals("{}", answers[0].toString())
    }

    @Test
    fun gameLogsShowInTheLogViewer() {
        val (controller, _) = AppDriver.main()
        AppDriver.send("""{"type":"sendSalLog","detailLog":"level 3 loaded"}""")
        // The upload-log view opens the viewer, whose intent is taken next.
        controller.get().findViewById<View>(R.id.tv_upload_log).performClick()
        val intent = AppDriver.nextStarted(controller.get())!!
        val viewer = AppDriver.start<LogViewerActivity>(intent).get()
        assertTrue(viewer.findViewById<TextView>(R.id.text_log).text.toString().contains("level 3 loaded"))
    }

    @Test
    fun purchaseCheckShowsUnpaidDialogUnlessBought() {
        // Started without main(), so no game frames run; only the purchase check on start matters
        // here.
        AppDriver.start<MainActivity>(Intent(AppDriver.app, MainActivity::class.java))
        AppDriver.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("您是未买断用户", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // Resetting dialogs means the null check below covers only the second start.
        ShadowDialog.reset()
        // With paid set to true, the second start should show no dialog.
        AppDriver.paid(true)
        AppDriver.start<MainActivity>(Intent(AppDriver.app, MainActivity::class.java))
        AppDriver.idle()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun floatInputAnswersTheGameWithTheText() {
        val (controller, _) = AppDriver.main()
        // The text given in the message is what the send button returns.
        val answers = AppDriver.send("""{"type":"setInputFocus","inputValue":"农夫"}""")
        AppDriver.idle()
        controller.get().findViewById<View>(R.id.send).performClick()
        assertEquals("农夫", answers[0].getString("inputValue"))
        assertEquals(0, answers[0].getInt("code"))

        // A second round that calls show directly, with an empty text, records the codes passed to
        // its callback.
        val input = controller.get().findViewById<FloatInputView>(R.id.float_input_view)
        val codes = ArrayList<Int>()
        input.show("") { code, _ -> codes += code }
        controller.get().findViewById<View>(R.id.send).performClick()
        // Runs the main looper's posted work for half a second of device time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        input.lastBottom = 0 // the keyboard has closed: the next layout pass sees another frame
        input.rootView.findViewById<View>(android.R.id.content).viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(listOf(0), codes) // a sent text is not cancelled as well
    }

    @Test
    fun languageReloadRestartsTheGameInTheNewLanguage() {
        val (controller, _) = AppDriver.main()
        AppDriver.send("""{"type":"reloadbylanguage","data":"zh-TW"}""")
        // The language changes at once, before the game restarts.
        assertEquals("登錄失敗", Localizer.getMessage("KEY_OF_LOGIN_FAIL"))
        assertTrue(controller.get().isFinishing)
        // The reload screen is started from the intent the finishing main screen left.
        val reload = AppDriver.start<TestActivity>(AppDriver.nextStarted(controller.get())!!).get()
        AppDriver.advance(2000)
        // After its delay, the reload screen starts the main screen again and finishes itself.
        assertEquals(MainActivity::class.java.name, AppDriver.nextStarted(reload)!!.component!!.className)
        assertTrue(reload.isFinishing)
        // The language stays set process-wide, so it is put back for later tests.
        Localizer.setLanguage("zh-CN")
    }

    @Test
    fun backTwiceQuitsTheGame() {
        val (controller, _) = AppDriver.main()
        val main = controller.get()
        // a new process: no earlier back press
        AppUtil::class.java.getDeclaredField("lastBackPressTime").apply { isAccessible = true }.set(AppUtil, 0L)
        // The first press only shows the prompt toast.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // The second press within the allowed interval finishes the screen, possibly on a later
        // looper pass, hence until.
        AppDriver.until { main.isFinishing }
        assertTrue(main.isFinishing)
    }
}
