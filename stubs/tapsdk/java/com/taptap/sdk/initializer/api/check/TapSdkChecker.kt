// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.initializer.api.check

import com.taptap.sdk.kit.internal.TapLogger

/**
 * Stand-in for the TapSDK core's init check: true once TapTapSdk.init has run.
 */
object TapSdkChecker {
    @Volatile
    internal var initialized = false

    @JvmStatic
    fun checkInitialize(): Boolean {
        if (!initialized) {
            TapLogger.loge("TapSdkChecker", "TapTapSdk.init has not been called")
        }
        return initialized
    }
}
