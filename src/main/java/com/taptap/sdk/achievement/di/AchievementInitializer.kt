/*
 * Copies region, credentials and the toast flag from the SDK options into shared
 * TapAchievementInternal state, starts a background upload of local data, then records an init
 * event.
 */
package com.taptap.sdk.achievement.di

import android.content.Context
import com.taptap.sdk.achievement.extensions.runAsync
import com.taptap.sdk.achievement.internal.AchievementTracker
import com.taptap.sdk.achievement.internal.TapAchievementInternal
import com.taptap.sdk.initializer.api.ModuleInitializer
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions

internal class AchievementInitializer : ModuleInitializer {
    override fun initialize(context: Context, options: TapTapSdkOptions) {
        TapAchievementInternal.initialized = true
        TapAchievementInternal.regionType = options.region
        TapAchievementInternal.clientId = options.clientId
        TapAchievementInternal.clientToken = options.clientToken
        // The upload is launched on the IO dispatcher and not awaited. Region and credentials are
        // set before it starts, but the toast flag and tracking may happen while it runs.
        runAsync {
            TapAchievementInternal.tryUploadLocalData()
        }
        TapAchievementInternal.toastEnable = options.enableToast
        AchievementTracker.trackInit()
    }
}
