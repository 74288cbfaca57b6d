// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.extensions

import android.content.res.Resources
import android.view.View
import kotlin.math.roundToInt

/**
 * Stand-in for the TapSDK core's view helpers.
 */
fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/** dp to px with the system display density. */
fun Float.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()
