/*
 * Result type for network calls. Error extends ResResponse<Nothing>, so it fits any T. Each
 * callback runs only for its matching case and returns this, so calls can be chained.
 */
package com.velnelia.cgnetwork.core

import androidx.annotation.Keep
import com.velnelia.cgnetwork.core.exception.ApiException

@Keep
sealed class ResResponse<out T> {

    data class Success<out T>(val value: T) : ResResponse<T>()

    data class Error(val code: Int, val error: ApiException) : ResResponse<Nothing>()

    suspend fun onSuccess(block: suspend T.(T) -> Unit): ResResponse<T> {
        /**
         * The value is passed as both receiver and argument, so block can use either this or it.
         */
        if (this is Success<T>) block(value, value)
        return this
    }

    suspend fun onError(block: suspend (Int) -> Unit): ResResponse<T> {
        if (this is Error) block(code)
        return this
    }

    suspend fun onErrorException(block: suspend ApiException.(ApiException) -> Unit): ResResponse<T> {
        if (this is Error) block(error, error)
        return this
    }
}
