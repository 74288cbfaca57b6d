/*
 * Helpers that pick the TapTap package name from the stored region, check whether that app is
 * installed, and launch work in achievementScope on the IO or Main dispatcher.
 */
package com.taptap.sdk.achievement.extensions

import android.content.Context
import com.taptap.sdk.achievement.internal.TapAchievementInternal
import com.taptap.sdk.achievement.internal.achievementScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal const val PACKAGE_NAME_CN = "com.taptap"
internal const val PACKAGE_NAME_GLOBAL = "com.taptap.global"

/**
 * 切换主线程执行代码块。
 */
internal suspend fun dispatchMain(block: suspend () -> Unit) = withContext(Dispatchers.Main) {
    block()
}

internal fun getTapPkgName(): String {
    // region 0 is CN, any other region is global

    return if (TapAchievementInternal.regionType == 0) {
        PACKAGE_NAME_CN
    } else {
        PACKAGE_NAME_GLOBAL
    }
}

internal fun Context.isTapInstalled(): Boolean {
    // region 1 is global, any other region is CN
    val packageName = if (TapAchievementInternal.regionType == 1) {
        PACKAGE_NAME_GLOBAL
    } else {
        PACKAGE_NAME_CN
    }

    // getPackageInfo throws when the package is absent, and runCatching turns that or any other
    // exception into false.
    return kotlin.runCatching {
        val info = this.packageManager.getPackageInfo(packageName, 0)
        info != null
    }.getOrDefault(false)
}

/**
 * The jobs belong to achievementScope, so cancelling that scope cancels them, while the returned
 * Job lets a caller cancel a single task.
 */
internal fun runAsync(block: suspend () -> Unit): Job =
    achievementScope.launch(Dispatchers.IO) {
        block()
    }

internal fun runOnMain(block: suspend () -> Unit): Job = runOnMainWithDelay(0L, block)

internal fun runOnMainWithDelay(delayMillis: Long = 0L, block: suspend () -> Unit): Job =
    achievementScope.launch(Dispatchers.Main) {
        // With the default of 0 the delay returns at once, but the block still runs later through
        // the Main dispatcher, not inline in the caller.
        delay(delayMillis)
        block()
    }
