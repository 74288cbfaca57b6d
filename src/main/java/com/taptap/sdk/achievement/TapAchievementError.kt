package com.taptap.sdk.achievement

/**
 * TapTap成就错误信息
 */
data class TapAchievementError(val errorCode: Int = -1, val errorMessage: String = "")
