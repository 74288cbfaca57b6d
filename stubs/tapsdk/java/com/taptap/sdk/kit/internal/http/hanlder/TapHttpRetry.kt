// Stand-in (stubs/tapsdk): the TapTap SDK core, not in the tree and not served; see README.
package com.taptap.sdk.kit.internal.http.hanlder

import com.taptap.sdk.kit.internal.http.TapHttpBackoffHandler
import java.io.IOException

/**
 * Stand-in for the TapSDK core's retry rules.
 */
abstract class TapHttpRetry {
    /** Milliseconds to wait before the next attempt, or null to give up. */
    abstract fun nextDelay(attempt: Int, error: Throwable): Long?

    /** Retries network failures (not error replies) with the request's backoff. */
    class SdkDefault(private val backoffHandler: TapHttpBackoffHandler) : TapHttpRetry() {
        override fun nextDelay(attempt: Int, error: Throwable): Long? =
            if (error is IOException) backoffHandler.delayFor(attempt) else null
    }
}
