/*
 * Lets each value that is set or posted reach at most one observer callback: setting marks the
 * value as unhandled, and the first wrapped observer to run clears that mark.
 */
package com.lanvilia.alone.base

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Custom Live Data
 *
 * Send only one event
 */
class ViewModelEvent<T : Any?> : MutableLiveData<T>() {
    private val handled = AtomicBoolean(false)

    fun sendEvent(value: T? = null) = postValue(value)

    private fun notifyIfUnhandled(observer: Observer<in T>, value: T) {
        // compareAndSet passes only one delivery per value, so other observers and replays after
        // re-subscription see false and are skipped until a new value is set.
        if (handled.compareAndSet(true, false)) {
            observer.onChanged(value)
        }
    }

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer { notifyIfUnhandled(observer, it) })
    }

    @MainThread
    override fun setValue(value: T?) {
        handled.set(true)
        super.setValue(value)
    }

    override fun postValue(value: T?) {
        handled.set(true)
        super.postValue(value)
    }
}
