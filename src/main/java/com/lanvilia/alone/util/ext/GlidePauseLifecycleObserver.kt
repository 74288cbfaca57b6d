/*
 * Lifecycle observer that hands its RecyclerView to a GlidePauseScrollListener and registers it on
 * start, then unregisters it on destroy. The recyclerView field must be assigned before onStart.
 */
package com.lanvilia.alone.util.ext

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

class GlidePauseLifecycleObserver : DefaultLifecycleObserver {
    private var scrollListener: GlidePauseScrollListener = GlidePauseScrollListener()
    lateinit var recyclerView: RecyclerView

    override fun onDestroy(owner: LifecycleOwner) {
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun onStart(owner: LifecycleOwner) {
        scrollListener.recyclerView = recyclerView
        recyclerView.addOnScrollListener(scrollListener)
    }
}
