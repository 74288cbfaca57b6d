/*
 * Achievement kinds; NORMAL is the only one declared.
 */
package com.taptap.sdk.achievement

/**
 * 成就类型
 */
enum class TapTapAchievementType {
    NORMAL,
}
