/*
 * Connects the SDK's startup step to the update module by passing the client id, client token and
 * region from the shared options to TapUpdateInternal.init.
 */
package com.taptap.sdk.update.di

import android.content.Context

import com.taptap.sdk.initializer.api.ModuleInitializer
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.update.internal.TapUpdateInternal

internal class UpdateInitializer : ModuleInitializer {
    override fun initialize(context: Context, options: TapTapSdkOptions) {
        TapUpdateInternal.init(
            context,
            options.clientId,
            options.clientToken,
            options.region,
        )
    }
}
