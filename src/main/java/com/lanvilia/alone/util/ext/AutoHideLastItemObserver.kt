/*
 * Lifecycle observer that registers its AutoHideScrollListener on start and removes it on destroy.
 * It owns the isLoading flag that the listener sets, and it clears the flag on pause and on
 * destroy.
 */
package com.lanvilia.alone.util.ext

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/**
 * recyclerView and scrollListener.canLoadMore must be assigned before onStart.
 */
class AutoHideLastItemObserver : DefaultLifecycleObserver {
    lateinit var recyclerView: RecyclerView
    val scrollListener = AutoHideScrollListener().also { it.autoHideObserver = this }
    /**
     * Checked by the listener's delayed scroll-back, so clearing it cancels a scroll that is still
     * pending.
     */
    var isLoading = false

    override fun onDestroy(owner: LifecycleOwner) {
        isLoading = false
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun onPause(owner: LifecycleOwner) {
        isLoading = false
    }

    override fun onStart(owner: LifecycleOwner) {
        recyclerView.addOnScrollListener(scrollListener)
    }
}
