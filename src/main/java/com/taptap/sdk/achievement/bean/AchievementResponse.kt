package com.taptap.sdk.achievement.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The server's "data" for an unlock or increment. newlyUnlocked is true only for the call that
 * unlocked the achievement.
 */
@Serializable
data class AchievementResponse(
    @SerialName("achievement_id") val achievementId: String = "",
    @SerialName("achievement_name") val achievementName: String = "",
    @SerialName("current_steps") val currentSteps: Long = 0L,
    @SerialName("newly_unlocked") val newlyUnlocked: Boolean = false,
)
