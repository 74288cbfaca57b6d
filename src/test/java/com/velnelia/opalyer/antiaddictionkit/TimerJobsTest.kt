package com.velnelia.opalyer.antiaddictionkit

import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.opalyer.antiaddictionkit.dialog.LoginAgeDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameErrorInfoDialog
import com.velnelia.opalyer.antiaddictionkit.dialog.RealNameTipDialog
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil
import com.velnelia.opalyer.antiaddictionkit.v2.account.NetRequestManager
import com.velnelia.opalyer.antiaddictionkit.v2.arch.AntiAddictionLifecycleListener
import com.velnelia.opalyer.antiaddictionkit.v2.timer.LongRunningService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/** CgAntiAddiction.init starts the service whose 5-second ticks enforce the rules. */
class TimerJobsTest : KitTestBase() {

    /** init as MainActivity runs it, then the started service ticking while a screen is resumed. */
    private fun initAndStartService() {
        DateUtil.timeVerify = Long.MIN_VALUE
        kit.init(activity)
        val intent = shadowOf(app).nextStartedService
        assertEquals(LongRunningService::class.java.name, intent.component!!.className)
        settle("server date") { DateUtil.timeVerify != Long.MIN_VALUE }
        Robolectric.buildService(LongRunningService::class.java, intent).create().startCommand(0, 1)
        AntiAddictionLifecycleListener.onResume()
    }

    /** Ticks (5 s each) until [cond] holds; the periodic checks come every 120 ticks. */
    private fun tickUntil(what: String, cond: () -> Boolean) {
        repeat(125) {
            idle(LongRunningService.TICK_MILLIS)
            if (cond()) return
        }
        settle(what, cond)
    }

    private fun certify(dialog: RealNameTipDialog, card: String) {
        dialog.getEditText1()!!.setText("张三")
        dialog.getEditText2()!!.setText(card)
        click(dialog.findViewById(R.id.positive))
    }

    private fun randomAccount() {
        settleRequests() // an earlier verification writes its user back in the background
        SharePreferenceUtil.deleteUserInfo(app)
        NetRequestManager.getRandomUser(activity, null) { }
        settle("random account") { kit.getUserId(app).isNotEmpty() }
    }

    @Test
    fun tickStopsAMinorOutsideThePlayWindow() {
        serverTime("2025-01-08 10:00") // a Wednesday morning in China
        storeUser(10, 12, "20120301", "t")
        initAndStartService()
        tickUntil("play-limit dialog") { showing<PlayLimitTipDialog>() != null }
        click(showing<PlayLimitTipDialog>()!!.findViewById(R.id.positive))
        assertEquals(listOf("exit"), hostCalls)
    }

    @Test
    fun tickAsksForRealNameAndAMinorThenSeesTheAgeNotice() {
        // another account already holds the adult card
        randomAccount()
        val bound = idCard("19900101")
        RealNameTipDialog(activity).build().also { it.show(); certify(it, bound) }
        settle("first verification") { kit.getAge(app) > 18 }

        randomAccount()
        initAndStartService()
        tickUntil("real-name dialog") { showing<RealNameTipDialog>() != null }
        // the same tick looked the age up; let that answer land before the verification's
        settleRequests()
        val dialog = showing<RealNameTipDialog>()!!
        certify(dialog, bound)
        settle("bound-card error") { showing<RealNameErrorInfoDialog>() != null }

        hostCalls.clear()
        // the next tick looks the age up again; that answer too lands first
        idle(LongRunningService.TICK_MILLIS)
        settleRequests()
        val birthday = SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().apply { add(Calendar.YEAR, -12); add(Calendar.DATE, -1) }.time)
        certify(dialog, idCard(birthday))
        settle("age notice") { showing<LoginAgeDialog>() != null }
        assertEquals(12, kit.getAge(app))
        assertEquals(birthday, storedUser()!!.birthday)
        assertTrue(!dialog.isShowing && "continue" in hostCalls)
    }

    @Test
    fun tickLogsOutAUserWhoseTokenTheServerRefuses() {
        storeUser(10, 30, "19950101", "never-issued")
        initAndStartService()
        tickUntil("logout") { kit.getUserId(app).isEmpty() }
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        if (kit.getToken(app).isNotEmpty()) fail("token kept after logout")
    }
}
