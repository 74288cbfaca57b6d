// Stand-in (stubs/tapsdk): TapTap sign-in, not rebuilt; see README.
package com.taptap.sdk.login.api;

import com.taptap.sdk.login.TapTapAccount;

/**
 * Stand-in for the TapTap sign-in service in Koin (sign-in is not rebuilt). Java, so that Kotlin
 * callers may use both getCurrentTapAccount() and currentTapAccount.
 */
public interface LoginService {
    TapTapAccount getCurrentTapAccount();
}
