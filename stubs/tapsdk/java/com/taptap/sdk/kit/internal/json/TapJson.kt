// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

/**
 * Stand-in for the TapSDK core's shared JSON settings, handing on to kotlinx-serialization.
 */
object TapJson {
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }
}
