// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.initializer.api

import org.koin.core.module.Module

/**
 * Stand-in for the TapSDK core's module factory: the Koin module a TapSDK module brings.
 */
interface ModuleFactory {
    fun create(): Module
}
