package com.taptap.sdk.update.internal

import android.content.Context

/**
 * The update module's shared state, set by its initializer from the SDK options. regionType 1 is
 * the global region (the TapTap app "com.taptap.global"), any other value China ("com.taptap").
 */
internal object TapUpdateInternal {
    var regionType = 0

    fun init(context: Context, clientId: String, clientToken: String, region: Int) {
        regionType = region
        logInfo("init: clientId=$clientId, region=$region")
    }
}
