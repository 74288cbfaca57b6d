// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal

import android.content.Context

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
     * Whether this is the SDK's research-and-development build (dev hosts): the stand-in is a release build.
     */
    fun isRND(): Boolean = false
}
