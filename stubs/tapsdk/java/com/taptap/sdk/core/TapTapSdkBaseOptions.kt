// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.core

/**
 * Stand-in for the TapSDK core's marker of a module's own options.
 */
interface TapTapSdkBaseOptions
