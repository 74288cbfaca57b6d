// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.initializer.api.option

/**
 * Stand-in for the TapSDK core's options handed to every module initializer. region: 0 China, 1 global.
 */
data class TapTapSdkOptions @JvmOverloads constructor(
    val clientId: String,
    val clientToken: String,
    val region: Int = 0,
    val enableToast: Boolean = true,
)
