package com.taptap.sdk.kit.internal

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * Stand-in for the TapSDK core's kit holder: the application context that TapTapSdk.init stores.
 */
object TapTapKit {
    private var appContext: Context? = null

    @get:JvmName("context")
    val context: Context
        get() = checkNotNull(appContext) { "TapTapSdk.init has not run" }

    fun getContext(): Context = context

    internal fun attach(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /**
     * The research-and-development (dev hosts) build: a debuggable app.
     */
    fun isRND(): Boolean =
        ((appContext?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}
