package com.taptap.sdk.achievement.internal

import com.taptap.sdk.achievement.bean.AchievementInfo
import com.taptap.sdk.achievement.ui.AchievementToastManager
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.utils.KoinUtils
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.login.api.LoginService

/**
 * Checks run in the order init, region, login. Only the first failure is reported, with code
 * 80000, 80001 or 80002. The achievementId defaults to empty for actions not tied to one
 * achievement.
 */
fun checkActionValid(achievementId: String = ""): Boolean {
    if (!checkInit()) {
        logInfo("checkActionValid fail, need initialize first")
        TapAchievementInternal.notifyAchievementError(
            achievementId,
            80000,
            "Currently not initialized, please initialize first.",
        )
        return false
    } else if (!checkRegion()) {
        logInfo("checkActionValid fail, region not supported")
        TapAchievementInternal.notifyAchievementError(
            achievementId,
            80001,
            "Current RegionType not supported, only support TapTapRegionType.CN",
        )
        return false
    } else if (!checkLogin()) {
        logInfo("checkActionValid fail, need login first")
        TapAchievementInternal.notifyAchievementError(
            achievementId,
            80002,
            "Currently not logged in, please login first.",
        )
        return false
    }
    return true
}

fun checkInit(): Boolean {
    if (!TapAchievementInternal.isInitialized) {
        return false
    }
    return true
}

fun checkLogin(): Boolean {
    // A missing account and an account without an access token both count as not logged in.
    if (KoinUtils.get<LoginService>().currentTapAccount?.accessToken == null) {
        return false
    }
    return true
}

fun checkRegion(): Boolean {
    // Only regionType 0 passes, so the global hosts chosen for regionType 1 are never reached
    // through this check.
    if (TapAchievementInternal.regionType != 0) {
        return false
    }
    return true
}

fun isNetworkAvailable(): Boolean {
    return NetworkUtil.isNetworkAvailable(TapTapKit.getContext())
}

fun testToast(achievementInfo: AchievementInfo) {
    AchievementToastManager.showToast(achievementInfo)
}
