/*
 * Hands the attribute map to the analytics reporter on a GlobalScope coroutine and returns
 * "success" at once, before the report runs.
 */
package com.lanvilia.alone.`fun`.gamereport

import android.content.Context
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import calbevan.AnalyticsService

class GameReportSender {
    companion object {
        fun sendReport(context: Context, attMap: HashMap<*, *>): String {
            GlobalScope.launch {
                AnalyticsService.report(context, attMap)
            }.start()
            return "success"
        }
    }
}
