package com.taptap.sdk.achievement.internal

import com.taptap.sdk.kit.internal.TapLogger

/**
 * One tag shared by every log line from the achievement module.
 */
internal const val LOGGER_TAG = "TapAchievementLog"

internal fun logInfo(msg: String) {
    TapLogger.logi(LOGGER_TAG, msg)
}
