/*
 * Runs the listener only if no ClickUtil check happened in the last 500 ms.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.view.View

fun View.setOnUnMultiClickListener(listener: (v: View) -> Unit) {
    this.setOnClickListener {
        if (!ClickUtil.isMultiClick()) {
            listener(it)
        }
    }
}
