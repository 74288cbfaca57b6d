/*
 * Drives the kit's login, random-account, registration and had-login screens through Robolectric
 * against the server's user records, checking what is stored, what the host callback is told and
 * which dialog shows. Network failure is simulated by stopping the server or clearing the active
 * network. The tests then advance the looper's clock by tens of seconds so the kit's retries and
 * timeouts run.
 */
package com.velnelia.opalyer.antiaddictionkit

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Environment
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.opalyer.antiaddictionkit.account.AntiAddictionHadLoginActivity
import com.velnelia.opalyer.antiaddictionkit.account.PortraitLoginActivity
import com.velnelia.opalyer.antiaddictionkit.account.PortraitRegisterActivity
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.WhiteScreenDialog
import com.velnelia.opalyer.antiaddictionkit.v2.account.NetRequestManager
import com.velnelia.opalyer.antiaddictionkit.v2.account.V2LoginDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The kit's account screens against the stand-in's user endpoints. */
class LoginJobsTest : KitTestBase() {

    @Test
    fun startShowsTheLoginDialogThatLogsInARandomAccount() {
        val sharedCopy = File(Environment.getExternalStorageDirectory(), "Music/CgAccountConfig.mp3")
        // The parent folder is created first so that the shared account copy can be written there.
        sharedCopy.parentFile!!.mkdirs()
        kit.init(activity)
        kit.start()
        settle("login dialog") { showing<V2LoginDialog>() != null }
        val dialog = showing<V2LoginDialog>()!!
        val id = dialog.view.findViewById<TextView>(R.id.edit_id)
        settle("random account") { id.text.isNotEmpty() }

        val links = (dialog.view.findViewById<TextView>(R.id.tv_secret).text as Spanned)
            .getSpans(0, 19, ClickableSpan::class.java)
        links[0].onClick(id)
        // nextStartedActivity returns and removes the intent the click started; the web activity
        // is built from that intent so its WebView loads the url extra.
        val page = shadowOf(app).nextStartedActivity
        assertEquals(PortraitWebViewActivity::class.java.name, page.component!!.className)
        assertEquals("隐私政策", page.getStringExtra("title"))
        val web = Robolectric.buildActivity(PortraitWebViewActivity::class.java, page).setup().get()
        assertEquals(page.getStringExtra("url"), shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        click(dialog.view.findViewById(R.id.tv_login))
        settle("login answer") { showing<RealNameTipDialog>() != null } // the account is not verified
        val user = storedUser()!!
        assertEquals(id.text.toString(), user.loginName)
        // The server must resolve the stored token to the stored uid, which checks the login end
        // to end.
        assertEquals(user.uid, server.users.uidOfToken(user.token))
        settle("shared copy") { sharedCopy.exists() && sharedCopy.readText().contains(user.token) }
        assertFalse(sharedCopy.readText().contains("loginPassword")) // other apps can read the copy
    }

    @Test
    fun getRandomUserStoresTheServersAccount() {
        val answers = mutableListOf<Boolean>()
        NetRequestManager.getRandomUser(activity, "dev-1") { answers.add(it) }
        settle("answer") { answers.isNotEmpty() }
        val user = storedUser()!!
        assertEquals(listOf(true), answers)
        assertEquals(user.uid, server.users.uidOfToken(user.token))
        assertTrue(server.users.reports().any { it["reportEvent"]?.asString == "login_page" })
        // This second answer is asserted without settle, so the stored account must answer before
        // getRandomUser returns.
        NetRequestManager.getRandomUser(activity, "dev-1") { answers.add(it) } // a stored account answers at once
        assertEquals(listOf(true, true), answers)
    }

    private fun openRegister(): PortraitRegisterActivity {
        val screen = Robolectric.buildActivity(PortraitRegisterActivity::class.java).setup().get()
        settle("random account") { screen.findViewById<EditText>(R.id.edit_id).text.isNotEmpty() }
        // The checkbox is ticked and a name filled in, leaving only the ID card for submit to set.
        screen.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        screen.findViewById<EditText>(R.id.edit_name).setText("张三")
        return screen
    }

    private fun PortraitRegisterActivity.submit(card: String) {
        findViewById<EditText>(R.id.edit_id_card).setText(card)
        // click first advances the looper 3.1 s, so successive submits on one screen are not
        // dropped as repeated clicks.
        click(findViewById(R.id.tv_register))
    }

    @Test
    fun registerMarksRefusedFieldsAndAnAdultPlaysOn() {
        val first = openRegister()
        val name = first.findViewById<EditText>(R.id.edit_id).text.toString()
        first.submit(idCard("19900101"))
        settle("register and login") { "continue" in hostCalls }
        assertEquals(name, storedUser()!!.loginName)
        assertTrue(kit.getAge(app) >= 18)

        val second = openRegister()
        val own = second.findViewById<EditText>(R.id.edit_id).text.toString()
        val idTip = second.findViewById<TextView>(R.id.tv_tips_id)
        val cardTip = second.findViewById<TextView>(R.id.tv_tips_id_card)
        // The first account's name and card are reused one at a time, so each refusal is expected
        // to mark only its own tip red.
        second.findViewById<EditText>(R.id.edit_id).setText(name) // 500100: name taken
        second.submit(idCard("19920202"))
        settle("account field marked") { idTip.currentTextColor == Color.RED }
        second.findViewById<EditText>(R.id.edit_id).setText(own) // 500107: card taken
        second.submit(idCard("19900101"))
        settle("card field marked") { cardTip.currentTextColor == Color.RED }
    }

    @Test
    fun offlineRegisterRetriesThenPlaysOnWithoutTheProgressDialog() {
        val screen = openRegister()
        server.stop()
        // Stopping the server and clearing the active network make both connection attempts and
        // any connectivity check fail.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        screen.submit(idCard("19900101"))
        settleRequests()
        // settleRequests waits out the background threads, and then 64 s of looper time let the
        // kit's scheduled retries run; the host must be told to continue exactly once.
        idle(64_000)
        assertEquals(listOf("continue"), hostCalls)
        assertNull(showing<ProgressBarDialog>())
    }

    @Test
    fun hadLoginSwitchesToTheLoginScreenWhichLogsInAgain() {
        // A null device id is passed; the callback's result is ignored, and the test waits for a
        // stored login name instead.
        NetRequestManager.getRandomUser(activity, null) { }
        settle("random account") { storedUser()?.loginName != null }
        val before = storedUser()!!
        val had = Robolectric.buildActivity(AntiAddictionHadLoginActivity::class.java).setup().get()
        assertEquals("当前用户: ${before.loginName}", had.findViewById<TextView>(R.id.tv_current_user).text.toString())
        click(had.findViewById(R.id.tv_switch))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(PortraitLoginActivity::class.java.name, next.component!!.className)

        val login = Robolectric.buildActivity(PortraitLoginActivity::class.java, next).setup().get()
        assertEquals(before.loginName, login.findViewById<EditText>(R.id.edit_id).text.toString())
        // The stored loginPassword is typed in, and the new token must map to the same uid on the
        // server.
        login.findViewById<EditText>(R.id.edit_password).setText(before.loginPassword)
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        click(login.findViewById(R.id.tv_login))
        settle("new token") { storedUser()?.token != before.token }
        assertEquals(before.uid, server.users.uidOfToken(storedUser()!!.token))
        assertNotNull(showing<PlayLimitTipDialog>()) // v1 counts an unverified age 0 as a minor
    }

    @Test
    fun offlineEntryWaitsThenCoversWithAWhiteScreenAndPlaysOn() {
        storeUser(10, 30, "19950101", "t")
        val had = Robolectric.buildActivity(AntiAddictionHadLoginActivity::class.java).setup().get()
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        click(had.findViewById(R.id.tv_entry))
        // Only looper time moves the kit's timers here: by 62 s the white screen is up and the
        // host has not been told anything, and 2 s later the screen is gone and continue has been
        // sent once.
        idle(62_000)
        assertNotNull(showing<WhiteScreenDialog>())
        assertEquals(emptyList<String>(), hostCalls)
        idle(2_000)
        assertNull(showing<WhiteScreenDialog>())
        assertEquals(listOf("continue"), hostCalls)
    }
}
