// Stand-in (stubs/tapsdk): TapTap sign-in, not rebuilt; see README.
package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

/**
 * Stand-in for TapTap sign-in, which is not rebuilt: nobody can sign in here, so there is no
 * current account (only test code sets one) and every login attempt fails.
 */
object TapTapLogin {
    @Volatile
    internal var currentAccount: TapTapAccount? = null

    @JvmStatic
    fun getCurrentTapAccount(): TapTapAccount? = currentAccount

    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        activity.runOnUiThread {
            callback.onFail(TapTapException("TapTap sign-in is not available"))
        }
    }

    @JvmStatic
    fun logout() {
        currentAccount = null
    }
}
