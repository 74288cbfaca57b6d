// Stand-in (stubs/tapsdk): TapTap sign-in, not rebuilt; see README.
package com.taptap.sdk.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Stand-in for the TapTap sign-in's MAC access token (sign-in is not rebuilt).
 */
@Serializable
data class AccessToken(
    val kid: String,
    @SerialName("mac_key") val macKey: String,
)
