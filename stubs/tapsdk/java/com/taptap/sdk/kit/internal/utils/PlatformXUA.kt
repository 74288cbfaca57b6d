// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.utils

import android.os.Build
import com.taptap.sdk.kit.internal.TapTapKit

/**
 * Stand-in for the TapSDK core's tracking user agent: platform, OS, device and app package.
 */
object PlatformXUA {
    @JvmStatic
    fun getTrackUA(): String =
        "TapSDK-Android (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL}; ${TapTapKit.getContext().packageName})"
}
