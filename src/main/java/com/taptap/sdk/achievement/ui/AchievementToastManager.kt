/*
 * Shows achievement unlock toasts one at a time in a window over the top activity, and queues any
 * that arrive while one is on screen. showToast creates a single view when none is held, attaches
 * it to the activity's window manager, then starts it or queues the info. After each toast's
 * display period, the view calls onAnimEnd. That either feeds the next queued item into the same
 * view or detaches the view and clears both references, so the next showToast builds a new view.
 */
package com.taptap.sdk.achievement.ui

import android.graphics.PixelFormat
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.taptap.sdk.achievement.bean.AchievementInfo
import com.taptap.sdk.achievement.internal.TapAchievementInternal
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker
import java.lang.ref.WeakReference
import java.util.LinkedList

internal object AchievementToastManager : ToastCallback {

    /**
     * Held weakly, and set back to null after teardown, so a later showToast creates a new view.
     */
    private var toastView: WeakReference<AchievementToastView>? = null
    // The window manager the view was added to; it is removed through the same one.
    private var toastWindowManager: WindowManager? = null
    private val toastQueue: LinkedList<AchievementInfo> by lazy { LinkedList() }

    override fun onAnimEnd() {
        // The queue is first in, first out: add appends at the tail and pop takes the head, so
        // toasts show in arrival order.
        if (toastQueue.size > 0) {
            toastView?.get()?.showNext(toastQueue.pop())
        } else {
            toastView?.get()?.run {
                dismiss()
                gone()
                (parent as? ViewGroup)?.removeView(this)
                // The view is removed through the window manager it was added to, and only while
                // it is still attached to a window.
                if (isAttachedToWindow) toastWindowManager?.removeView(this)
            }
            toastView = null
            toastWindowManager = null
        }
    }

    /**
     * Returns without queuing anything when toasts are disabled in options, info is null or no
     * activity is on top.
     */
    fun showToast(info: AchievementInfo?) {
        if (!TapAchievementInternal.isToastEnable()) return
        if (null == info) return
        val activity = TapActivityLifecycleTracker.topActivity ?: return
        if (toastView?.get() == null) {
            val view = AchievementToastView(activity)
            view.setToastCallback(this)
            toastView = WeakReference(view)
        }
        val windowManager = activity.windowManager
        toastView?.get()?.run {
            val lp = WindowManager.LayoutParams()
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.format = PixelFormat.TRANSPARENT
            lp.dimAmount = 0f
            lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            // DIM_BEHIND with dimAmount 0 leaves the activity undimmed. NOT_FOCUSABLE and
            // NOT_TOUCH_MODAL let input outside the toast reach the activity underneath.
            lp.flags = (WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    )
            // The view is attached only while it has no parent; an already attached view is
            // reused, because adding it to a window again would fail.
            if (this.parent == null) {
                windowManager.addView(this, lp)
                toastWindowManager = windowManager
            }
            // While a toast is mid-cycle, new items wait in the queue and are shown only from
            // onAnimEnd.
            if (!isShowing) {
                visible()
                showNext(info)
            } else {
                toastQueue.add(info)
            }
        }
    }
}
