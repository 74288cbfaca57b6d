package com.taptap.sdk.achievement.bean

/**
 * What the unlock toast shows.
 */
data class AchievementInfo(val name: String)
