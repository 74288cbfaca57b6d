// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.utils.localize

import com.taptap.sdk.kit.internal.TapTapKit

/**
 * Stand-in for the TapSDK core's localization: the app's string resource in the current locale.
 */
object TapLocalizeUtil {
    @JvmStatic
    fun getLocalizedString(resId: Int): String = TapTapKit.getContext().getString(resId)
}
