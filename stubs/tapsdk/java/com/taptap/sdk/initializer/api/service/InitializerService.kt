// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.initializer.api.service

/**
 * Stand-in for the TapSDK core's service that knows the modules' web page URLs.
 */
interface InitializerService {
    fun getAchievementUrl(key: String): String?
}
