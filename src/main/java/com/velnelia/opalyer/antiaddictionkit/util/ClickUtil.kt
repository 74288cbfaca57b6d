/*
 * Flags rapid repeat clicks using one timestamp shared by all callers.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.os.SystemClock

object ClickUtil {

    private var preTime = 0L

    @JvmStatic
    @JvmOverloads
    fun isMultiClick(internal: Long = 500): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        // Calls at 1000 and 1300 give 300, which is within 0..500.
        val isDoubleClick = currentTime - preTime in 0..internal
        preTime = currentTime
        return currentTime > 0 && isDoubleClick
    }
}
