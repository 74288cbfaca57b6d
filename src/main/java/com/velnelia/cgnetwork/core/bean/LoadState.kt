/*
 * Models a load outcome either as Loaded, which carries an untyped payload, or as LoadError, which
 * carries a code, a message and an optional throwable.
 */
package com.velnelia.cgnetwork.core.bean

import androidx.annotation.Keep

@Keep
sealed class LoadState {

    @Keep
    data class Loaded(private var data: Any? = Any()) : LoadState() {

        /**
         * The cast is unchecked, so a wrong T fails only later, where the caller uses the value.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> data(): T? = data as T?

        fun <T> setData(data: T) {
            this.data = data
        }
    }

    @Keep
    data class LoadError(
        val code: Int = RESULT_CODE_DEFAULT_ERROR,
        val msg: String = "",
        val exception: Throwable? = null,
    ) : LoadState()

    companion object {
        const val RESULT_CODE_DEFAULT_ERROR = -1
    }

}
