package com.taptap.sdk.initializer.api.service

/**
 * Stand-in for the TapSDK core's service that knows the modules' web page URLs.
 */
interface InitializerService {
    fun getAchievementUrl(key: String): String?
}
