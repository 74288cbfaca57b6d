// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.utils

import org.koin.core.context.GlobalContext

/**
 * Stand-in for the TapSDK core's Koin lookup (the Koin that TapTapSdk.init starts).
 */
object KoinUtils {
    inline fun <reified T : Any> get(): T = GlobalContext.get().get()
}
