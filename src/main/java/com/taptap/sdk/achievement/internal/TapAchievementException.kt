/*
 * Holds an error message and achievement id, empty by default.
 */
package com.taptap.sdk.achievement.internal

class TapAchievementException(val message: String?, val achievementId: String = "")
