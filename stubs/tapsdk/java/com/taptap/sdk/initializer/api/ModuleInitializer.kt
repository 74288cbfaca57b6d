// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.initializer.api

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions

/**
 * Stand-in for the TapSDK core's module initializer, run by TapTapSdk.init.
 */
interface ModuleInitializer {
    fun initialize(context: Context, options: TapTapSdkOptions)
}
