/*
 * Span that hands a tap to an optional listener with its link's URL, and draws the linked text in
 * the link's own color with no underline.
 */
package com.dialog

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import calbevan.LinkData

class ClickableLinkSpan(
    private val linkData: LinkData,
    private val listener: LinkClickListener?
) : ClickableSpan() {

    override fun onClick(widget: View) {
        listener?.onLinkClick(linkData.url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = linkData.color
        ds.isUnderlineText = false
    }

    interface LinkClickListener {
        fun onLinkClick(link: String?)
    }
}
