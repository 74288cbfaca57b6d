/*
 * Pauses Glide requests while the list is dragged or settling and resumes them when it is idle. It
 * takes the Glide context from its own recyclerView field, which must be set before the first
 * scroll event.
 */
package com.lanvilia.alone.util.ext

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class GlidePauseScrollListener : RecyclerView.OnScrollListener() {
    lateinit var recyclerView: RecyclerView

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> Glide.with(this.recyclerView.context)
                .resumeRequests()

            RecyclerView.SCROLL_STATE_SETTLING, RecyclerView.SCROLL_STATE_DRAGGING -> Glide.with(
                this.recyclerView.context
            ).pauseRequests()
        }
    }
}
