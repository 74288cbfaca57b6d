package com.taptap.sdk.achievement

/**
 * 成就结果回调, called on the main thread.
 */
interface TapAchievementCallback {
    fun onAchievementSuccess(result: TapTapAchievementResult)

    fun onAchievementFailure(achievementId: String, error: TapAchievementError)
}
