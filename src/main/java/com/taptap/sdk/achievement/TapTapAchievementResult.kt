package com.taptap.sdk.achievement

/**
 * 成就返回数据
 */
data class TapTapAchievementResult(
    val achievementId: String,
    val achievementName: String,
    val achievementType: TapTapAchievementType = TapTapAchievementType.NORMAL,
    val currentSteps: Long = 0L
)
