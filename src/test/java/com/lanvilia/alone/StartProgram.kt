/*
 * Walks the app's start path once under native graphics, printing each screen's texts and saving
 * numbered screenshots through AppDriver, with nothing asserted. A StubServer is started before
 * the class and stopped after it. start() goes from the launcher intent through the privacy
 * dialog, the permission grant and MainActivity into the game, then taps each game button in turn.
 * The helpers settle the main looper and render frames between steps, so the script's answer and
 * any toast are printed after each tap.
 */
package com.lanvilia.alone

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.engine.openglesengine.main.MyRender
import com.lanvilia.alone.pay.ShopActivity
import com.lanvilia.alone.stubserver.StubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The program's start (README "Start"): LaunchActivity from the launcher intent, the privacy
 * dialog, the storage permission, MainActivity with the game, then one tap on each of the game's
 * buttons. Prints the texts of each screen and dialog and writes a screenshot of each to
 * target/start/. Not part of the test suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    /**
     * The server is shared by the class: started once before the test and stopped once after it.
     */
    companion object {
        private lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = AppDriver.startServer()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop()
        }
    }

    /**
     * Numbers the screenshots; it grows only when a view is given, so screenshot names stay
     * consecutive.
     */
    private var step = 0

    private fun show(name: String, root: View?) {
        println("== $name")
        AppDriver.texts(root).forEach { println("   $it") }
        // "%02d-%s" with ++step turns the first call into "01-launch", the next into
        // "02-privacy-dialog".
        if (root != null) println("   screenshot: " + AppDriver.screenshot(root, "%02d-%s".format(++step, name)))
    }

    /**
     * idleFor runs main-looper tasks due within the given time; idle then runs whatever AppDriver
     * still has ready.
     */
    private fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        AppDriver.idle()
    }

    /**
     * Reset after printing, so the same toast is not printed again at the next step.
     */
    private fun toast() {
        ShadowToast.getTextOfLatestToast()?.let { println("   toast: $it") }
        ShadowToast.reset()
    }

    /**
     * Two frames after the tap give the game time to handle it before the answer is read.
     */
    private fun tapButton(render: MyRender, label: String) {
        println("== game: tap '$label'")
        AppDriver.tapText(render, label)
        AppDriver.idle()
        AppDriver.frames(render, 2)
    }

    /**
     * The game's answer is read from the script variable lastAnswer after the pending work and two
     * frames have run.
     */
    private fun answer(render: MyRender) {
        AppDriver.idle()
        AppDriver.frames(render, 2)
        println("   game shows: " + AppDriver.js("lastAnswer"))
        toast()
    }

    @Test
    fun start() {
        AppDriver.device()
        val launch = AppDriver.start<LaunchActivity>(AppDriver.launcherIntent()).get()
        show("launch", launch.window.decorView)
        // Two seconds let the privacy dialog appear.
        advance(2000)
        val privacy = AppDriver.latestDialog()!!
        show("privacy-dialog", privacy.window!!.decorView)
        privacy.findViewById<View>(R.id.ua_pop_sure_bt).performClick()

        // Agreeing to the privacy dialog is what makes launch ask for storage permission.
        val request = shadowOf(launch).lastRequestedPermission
        println("== storage permission asked: " + request.requestedPermissions.joinToString())
        // Robolectric does not answer permission requests itself, so both permissions are granted
        // and the result is delivered by hand, every entry granted.
        shadowOf(AppDriver.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        launch.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // The intent launch asked for is started here, since nothing else starts it.
        val main = AppDriver.start<MainActivity>(AppDriver.nextStarted(launch)!!).get()
        AppDriver.idle()
        // The purchase-check dialog is shown only if one is open.
        AppDriver.latestDialog()?.takeIf { it.isShowing }?.let { show("purchase-check-dialog", it.window!!.decorView) }
        val render = AppDriver.playGame(main)
        show("main", main.window.decorView)
        println("   game texts: " + AppDriver.gameTexts())

        tapButton(render, "设备与用户")
        answer(render)

        tapButton(render, "登录")
        val login = AppDriver.latestDialog()!!
        show("taptap-login-dialog", login.window!!.decorView)
        login.findViewById<View>(R.id.iv_login).performClick()
        // Waits until the login click has closed the dialog.
        AppDriver.until { !login.isShowing }
        answer(render)
        advance(3000)

        tapButton(render, "商城")
        // The shop is started from the intent main asked for.
        val shopController = AppDriver.start<ShopActivity>(AppDriver.nextStarted(main)!!)
        val shop = shopController.get()
        advance(500)
        // Waits until the shop's list has bound at least one item.
        AppDriver.until { shop.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view).childCount > 0 }
        show("shop", shop.window.decorView)
        shop.findViewById<View>(R.id.img_back).performClick()
        // The back click alone does not move the controller, so its lifecycle is ended by hand.
        shopController.pause().stop().destroy()
        answer(render)

        tapButton(render, "购买")
        AppDriver.idle()
        // The buy dialog is printed only if one is open.
        AppDriver.latestDialog()?.takeIf { it.isShowing }?.let { show("buy-dialog", it.window!!.decorView) }
        answer(render)

        tapButton(render, "输入")
        show("float-input", main.findViewById(R.id.float_input_view))
        // Sends the float input's text back to the game.
        main.findViewById<View>(R.id.send).performClick()
        answer(render)

        tapButton(render, "繁體中文")
        answer(render)
        show("main-after-jobs", main.window.decorView)
        println("   game texts: " + AppDriver.gameTexts())
    }
}
