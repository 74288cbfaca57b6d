/*
 * Checks that a data report and a game event sent for a stored user reach the server with that
 * user's id, channel, test flag and version. It also checks that the two content providers, whose
 * authorities end in 0 and 1, each return a row inserted through them.
 */
package com.velnelia.opalyer.antiaddictionkit

import android.content.ContentValues
import android.net.Uri
import com.velnelia.opalyer.antiaddictionkit.data.MySQLiteHelper.DBConstant
import com.velnelia.opalyer.antiaddictionkit.v2.upload.DataReportManager
import org.junit.Assert.assertEquals
import org.junit.Test

/** Reports to the stand-in and the account providers other games read. */
class DataJobsTest : KitTestBase() {

    @Test
    fun reportsReachTheReportEndpoints() {
        storeUser(42, 30, "19950101", "t")
        DataReportManager.reportData(app, "start_game")
        DataReportManager.gameEventReport(app, "evt_7")
        // Both reports are sent in the background, so settle polls until the server has recorded
        // two before either is read.
        settle("two reports") { server.users.reports().size == 2 }
        // Sorting by path length puts the longer path first, so the data report destructures into
        // report and the game event into event, whatever order they arrived in.
        val (report, event) = server.users.reports().sortedByDescending { it["path"].asString.length }
        assertEquals("/apitool/v1/mxcms/engine/reportedData/IndependentReportInfo", report["path"].asString)
        assertEquals("start_game", report["reportEvent"].asString)
        assertEquals("evt_7", event["eventCode"].asString)
        for (r in listOf(report, event)) {
            assertEquals("42", r["uid"].asString)
            assertEquals("taptap", r["channelType"].asString)
            assertEquals(0, r["isTest"].asInt)
            assertEquals("1.1.20250215", r["version"].asString)
        }
    }

    @Test
    fun bothAccountProvidersAnswerAQueryAndTakeAnInsert() {
        for (n in 0..1) {
            val uri = Uri.parse("content://com.cg.CgAntiAddictionAuthority$n/user")
            app.contentResolver.insert(uri, ContentValues().apply {
                put(DBConstant.DB_TABLE_USER_COL_UID, "70$n")
                put(DBConstant.DB_TABLE_USER_COL_USER_NAME, "name$n")
            })
            app.contentResolver.query(uri, null, null, null, null)!!.use {
                it.moveToFirst()
                assertEquals("70$n", it.getString(it.getColumnIndexOrThrow(DBConstant.DB_TABLE_USER_COL_UID)))
                assertEquals("name$n", it.getString(it.getColumnIndexOrThrow(DBConstant.DB_TABLE_USER_COL_USER_NAME)))
            }
        }
    }
}
