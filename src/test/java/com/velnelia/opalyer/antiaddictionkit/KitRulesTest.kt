/*
 * Checks DateUtil's play window and whole-year age against a chosen China-time moment. It also
 * checks how HttpUtil hands a 404, a non-JSON body and a refused envelope to its callbacks.
 * DateUtil's clock and day flags are static fields, so the helpers set them before each question.
 */
package com.velnelia.opalyer.antiaddictionkit

import com.google.gson.reflect.TypeToken
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import calbevan.ServerSetting
import java.text.SimpleDateFormat

/** The rules the jobs rest on: the play window, ages, and the server envelope. */
class KitRulesTest : KitTestBase() {

    private fun canPlayAt(cn: String, holiday: Boolean = false, workday: Boolean = false): Boolean {
        // timeVerify is set to local time minus the chosen instant, for example now minus the
        // millis of the Friday at 20:00, and canPlay is expected to judge that instant.
        DateUtil.timeVerify = System.currentTimeMillis() - cnMillis(cn)
        DateUtil.todayisHoliday = holiday
        DateUtil.todayIsWork = workday
        return DateUtil.canPlay()
    }

    @Test
    fun minorsPlayFridayToSundayAndHolidaysFrom20To21ChinaTime() {
        assertTrue(canPlayAt("2025-01-10 20:00")) // Friday
        assertTrue(canPlayAt("2025-01-12 20:59")) // Sunday
        assertFalse(canPlayAt("2025-01-10 21:00"))
        assertFalse(canPlayAt("2025-01-10 19:59"))
        assertFalse(canPlayAt("2025-01-08 20:30")) // Wednesday
        assertTrue(canPlayAt("2025-01-08 20:30", holiday = true))
        assertFalse(canPlayAt("2025-01-11 20:30", workday = true)) // Saturday made a workday
    }

    @Test
    fun ageCountsWholeYearsOnTheServerClock() {
        DateUtil.timeVerify = System.currentTimeMillis() - cnMillis("2025-06-15 12:00")
        val day = SimpleDateFormat("yyyyMMdd")
        assertEquals(18, DateUtil.getAge(day.parse("20070615")!!))
        // Only whole years count: a birthday one day later than the clock's date gives 17, and a
        // birthday after the clock gives -1.
        assertEquals(17, DateUtil.getAge(day.parse("20070616")!!))
        assertEquals(-1, DateUtil.getAge(day.parse("20250701")!!))
    }

    private fun call(path: String): Pair<BaseResult<String>?, Exception?> {
        var answer: Pair<BaseResult<String>?, Exception?>? = null
        // The anonymous TypeToken subclass keeps the generic BaseResult<String> type for Gson; the
        // callbacks store either the result or the exception, and settle runs the looper until one
        // arrives.
        HttpUtil.get(path, "", object : TypeToken<BaseResult<String>>() {}.type, object : NetCallback<BaseResult<String>> {
            override fun onStart() {}
            override fun onNext(t: BaseResult<String>?) { answer = t to null }
            override fun onError(e: Exception?) { answer = null to e }
        })
        settle("answer to $path") { answer != null }
        return answer!!
    }

    @Test
    fun envelopeErrorsReachTheCallbacks() {
        assertEquals("错误响应:404", call("no/such/path").second!!.message)
        val other = MockWebServer()
        other.enqueue(MockResponse().setBody("<html>busy</html>"))
        other.enqueue(MockResponse().setBody("""{"code":7,"isOk":false,"msg":"","message":{"message":"维护中"},"data":null}"""))
        other.start()
        try {
            // HttpUtil is pointed at the second server through the same property KitTestBase sets.
            // The queued bodies are served in order, so call x gets the HTML and call y the
            // envelope, and stopKit clears the property afterwards.
            System.setProperty(ServerSetting.PROPERTY, other.port.toString())
            assertTrue(call("x").second != null) // not JSON
            val refused = call("y").first!!
            assertFalse(refused.isOk)
            assertEquals("维护中", refused.errorMsg)
        } finally {
            other.shutdown()
        }
    }
}
