/*
 * Coroutine continuation built on the stdlib-internal ContinuationImpl, reachable through the
 * file-level suppression; besides owner, result and label it keeps one item slot.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velnelia.cgcore.util

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private class DSUtilReadFlowInlinedMap1EmitContinuation(
    val owner: Any?,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var result: Result<Any?>? = null
    var label = 0
    var item: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // ORs in the sign bit without clearing the low bits, so label 0 becomes Integer.MIN_VALUE.
        label = label or Integer.MIN_VALUE
        throw NullPointerException()
    }
}
