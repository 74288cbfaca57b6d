// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.initializer.api

/**
 * Stand-in for the TapSDK core's names of the module initializers in Koin.
 */
object Initializers {
    const val ACHIEVEMENT = "achievement"
    const val UPDATE = "update"
}
