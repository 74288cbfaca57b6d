package com.lanvilia.alone.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow

fun <T> Flow<T>.flowOnSingleLifecycle(
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    isFirstCollect: Boolean = true
): Flow<T> = callbackFlow {

    // Persists across restarts of collection, so a value equal to the one seen before the
    // lifecycle paused is not sent again.
    val lastValue = Ref.ObjectRef<T>()

    // Collection of the upstream flow starts each time the lifecycle reaches minActiveState and is
    // cancelled when it drops below that state.
    lifecycle.repeatOnLifecycle(minActiveState) {
        this@flowOnSingleLifecycle.collect(object : FlowCollector<T> {
            override suspend fun emit(value: T) {
                when (lastValue.element) {
                    value -> Unit
                    // The first value is sent only when isFirstCollect is true; with false,
                    // upstream values 1, 1, 2 deliver just 2.
                    null -> when (isFirstCollect) {
                        true -> send(value)
                        else -> Unit
                    }
                    else -> send(value)
                }
                lastValue.element = value
            }
        })
    }
    // Lifecycle destroyed: forget the last value and close the channel
    lastValue.element = null
    close()
}
