// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.openlog

/**
 * Stand-in for the TapSDK core's business-log reporter of one module.
 */
interface ITapOpenlog {
    fun reportBusinessLog(action: String, params: Map<String, String>)
}
