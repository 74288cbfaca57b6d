package com.taptap.sdk.core

/**
 * Stand-in for the TapSDK core's marker of a module's own options.
 */
interface TapTapSdkBaseOptions
