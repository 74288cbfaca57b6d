// Stand-in (stubs/tapsdk): TapTap sign-in, not rebuilt; see README.
package com.taptap.sdk.login

/**
 * Stand-in for the TapTap sign-in's account (sign-in is not rebuilt).
 */
class TapTapAccount(val accessToken: AccessToken)
