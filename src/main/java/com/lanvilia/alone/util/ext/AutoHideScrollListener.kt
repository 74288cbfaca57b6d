/*
 * Scroll listener that waits for a linear list to come to rest with its final adapter item
 * visible. After a 200 ms delay it smooth-scrolls back just far enough to push that item and its
 * spacing out of view. The owning observer's isLoading flag blocks repeat triggers and lets the
 * pending scroll be cancelled.
 */
package com.lanvilia.alone.util.ext

import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AutoHideScrollListener : RecyclerView.OnScrollListener() {
    /**
     * Supplied by the caller. The scroll-back happens only while it returns true.
     */
    lateinit var canLoadMore: () -> Boolean
    lateinit var autoHideObserver: AutoHideLastItemObserver
    /**
     * Extra gap in pixels added to the last item's size when computing how far to scroll back.
     */
    var itemSpace: Int = 0

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // The list must use a LinearLayoutManager, because any other layout manager throws here.
        val layoutManager = (recyclerView.layoutManager as? LinearLayoutManager)!!
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        if (lastVisiblePosition == (recyclerView.adapter?.itemCount ?: 0) - 1 && newState == RecyclerView.SCROLL_STATE_IDLE) {
            val orientation = layoutManager.orientation
            val realVisibleCount =
                lastVisiblePosition - layoutManager.findFirstVisibleItemPosition()
            // Scrolling toward the start must be possible, meaning the content is longer than the
            // viewport. A list that fits on screen never hides its last item.
            val canScrollable = if (orientation == RecyclerView.VERTICAL)
                recyclerView.canScrollVertically(-1)
            else recyclerView.canScrollHorizontally(-1)
            if (realVisibleCount >= 0 && canScrollable && canLoadMore() && autoHideObserver.isLoading.not()) {
                autoHideObserver.isLoading = true
                val lastView =
                    recyclerView.getChildAt(recyclerView.childCount - 1) ?: return
                // Waits until the last child has a measured size, since that size sets the scroll
                // distance.
                lastView.waitForWidth {
                    recyclerView.postDelayed({
                        if (autoHideObserver.isLoading) {
                            if (orientation == RecyclerView.VERTICAL) {
                                // Range minus offset minus extent is the distance still scrollable
                                // toward the end, which is 0 when fully at the end. Example: a
                                // last item of 120 px, itemSpace 16 and 0 remaining give a
                                // backward scroll of 136 px.
                                val distance =
                                    (this@waitForWidth.measuredHeight + itemSpace - (recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollOffset() - recyclerView.computeVerticalScrollExtent()))
                                recyclerView.smoothScrollBy(
                                    0,
                                    -distance,
                                    DecelerateInterpolator(1.25f)
                                )
                            } else {
                                val distance =
                                    (this@waitForWidth.measuredWidth + itemSpace - (recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollOffset() - recyclerView.computeHorizontalScrollExtent()))
                                recyclerView.smoothScrollBy(
                                    -distance,
                                    0,
                                    DecelerateInterpolator(1.25f)
                                )
                            }
                            // Cleared after starting the scroll, so the next time the list rests
                            // at the end it can trigger again.
                            autoHideObserver.isLoading = false
                        }
                    }, 200)
                }
            }
        }
    }
}
