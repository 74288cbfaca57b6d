// Stand-in (stubs/tapsdk): TapTap sign-in, not rebuilt; see README.
package com.taptap.sdk.login

import android.app.Activity
import android.content.Context
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import java.util.UUID

/**
 * Stand-in for TapTap sign-in, which is not rebuilt: a login signs in this device's local account,
 * whose token (kid and MAC key, made once and kept in the app's preferences) the stand-in server
 * takes; there is no TapTap app or account service behind it.
 */
object TapTapLogin {
    private const val PREFS = "taptap_login_standin"

    @Volatile
    internal var currentAccount: TapTapAccount? = null

    @JvmStatic
    fun getCurrentTapAccount(): TapTapAccount? = currentAccount

    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        activity.runOnUiThread {
            if ("public_profile" !in scopes) {
                callback.onFail(TapTapException("scope public_profile is required"))
                return@runOnUiThread
            }
            val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val kid = prefs.getString("kid", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("kid", it).putString("mac_key", UUID.randomUUID().toString()).apply()
            }
            val account = TapTapAccount(AccessToken(kid, prefs.getString("mac_key", "")!!))
            currentAccount = account
            callback.onSuccess(account)
        }
    }

    @JvmStatic
    fun logout() {
        currentAccount = null
    }
}
