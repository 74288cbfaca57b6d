/*
 * Extension that runs a block once a view has a nonzero measured width and height, either at once
 * or from global layout callbacks.
 */
package com.lanvilia.alone.util.ext

import android.text.Editable
import android.view.View
import android.view.ViewTreeObserver
import com.google.android.material.tabs.TabLayout

/**
 *    @description 等待可用宽高
 */

fun <T : View> T.waitForWidth(block: T.() -> Unit) {
    if (measuredWidth > 0 && measuredHeight > 0) {
        block()
        return
    }

    val v = this
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        private var lastWidth: Int? = null

        override fun onGlobalLayout() {
            // The listener is removed only when a layout pass reports the same width as the last
            // run. Until then, each width change reruns the block, and a view that never gets a
            // size keeps the listener registered.
            if (lastWidth != null && lastWidth == v.measuredWidth) {
                v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                return
            }
            if (measuredWidth > 0 && measuredHeight > 0 && (lastWidth == null || lastWidth != v.measuredWidth)) {
                lastWidth = v.measuredWidth
                block()
            }
        }
    })
}

/**
 * Empty actions shaped like text-watcher and tab-selection callbacks. Each ignores its arguments
 * and does nothing.
 */
private val beforeTextChangedAction: (text: CharSequence?, start: Int, count: Int, after: Int) -> Unit =
    { text, start, count, after -> }

private val onTextChangedAction: (text: CharSequence?, start: Int, count: Int, after: Int) -> Unit =
    { text, start, before, count -> }

private val afterTextChangedAction: (s: Editable?) -> Unit = { s -> }

private val tabSelectedAction: (tab: TabLayout.Tab?) -> Unit = { tab -> }
