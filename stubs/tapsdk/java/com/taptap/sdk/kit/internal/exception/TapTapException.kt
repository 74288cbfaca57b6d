// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.exception

/**
 * Stand-in for the TapSDK core's exception; code is the server's error code (-1 when none came).
 */
class TapTapException @JvmOverloads constructor(message: String, val code: Int = -1) : Exception(message)
