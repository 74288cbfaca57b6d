/*
 * Exposes a static facade for achievements in which every public method first runs
 * TapSdkChecker.checkInitialize() and returns silently when that check fails. Otherwise it
 * forwards its arguments unchanged to TapAchievementInternal. Registering or unregistering a
 * callback, opening the achievement screen, unlocking, incrementing and toggling the unlock toast
 * all share this gate, so nothing takes effect until the check passes. unlock and increment
 * declare InterruptedException so that Java callers must handle it.
 */
package com.taptap.sdk.achievement

import com.taptap.sdk.achievement.internal.TapAchievementInternal
import com.taptap.sdk.initializer.api.check.TapSdkChecker

/**
 * TapTap成就
 */
object TapTapAchievement {
    /**
     * 注册回调
     */
    @JvmStatic
    fun registerCallback(callback: TapAchievementCallback) {
        // A failed check raises no exception and fires no callback, so the caller cannot tell from
        // the call itself that it was dropped.
        if(!TapSdkChecker.checkInitialize()) {
            return
        }
        TapAchievementInternal.registerAchievementCallback(callback)
    }

    /**
     * 取消回调
     */
    @JvmStatic
    fun unregisterCallback(callback: TapAchievementCallback) {
        if(!TapSdkChecker.checkInitialize()) {
            return
        }
        TapAchievementInternal.unregisterAchievementCallback(callback)
    }

    /**
     * 打开成就界面
     */
    @JvmStatic
    fun showAchievements() {
        if(!TapSdkChecker.checkInitialize()) {
            return
        }
        TapAchievementInternal.showAchievements()
    }

    /**
     * 解锁成就
     */
    @Throws(InterruptedException::class)
    @JvmStatic
    fun unlock(achievementId: String) {
        if(!TapSdkChecker.checkInitialize()) {
            return
        }
        TapAchievementInternal.unlockAchievement(achievementId)
    }

    /**
     * 递增成就
     */
    @Throws(InterruptedException::class)
    @JvmStatic
    fun increment(achievementId: String,steps: Int = 1) {
        // steps defaults to 1, so a call that omits it advances the achievement by one step.
        if(!TapSdkChecker.checkInitialize()) {
            return
        }
        TapAchievementInternal.incrementSteps(achievementId, steps)
    }

    /**
     * 设置是否开启解锁成就toast
     */
    @JvmStatic
    fun setToastEnable(isEnable: Boolean) {
        if(!TapSdkChecker.checkInitialize()) {
            return
        }
        TapAchievementInternal.setToastEnable(isEnable)
    }

}
