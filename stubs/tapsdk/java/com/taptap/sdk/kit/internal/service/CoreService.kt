// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.service

import com.taptap.sdk.kit.internal.openlog.ITapOpenlog

/**
 * Stand-in for the TapSDK core's service (registered in Koin by TapTapSdk.init).
 */
interface CoreService {
    fun obtainOpenlog(module: String, version: String): ITapOpenlog?
}
