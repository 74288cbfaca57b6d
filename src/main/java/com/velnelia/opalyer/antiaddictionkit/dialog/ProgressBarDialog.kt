/*
 * Shows a full-screen loading dialog whose visibility is reference-counted. Each showProgress adds
 * one to an atomic counter and shows the dialog through ThreadSwitchHelper.doOnUiThread. Each
 * dismissProgress takes one away and closes the dialog only when the count falls to zero. Back
 * presses and outside taps cannot close it, so every showProgress needs a matching
 * dismissProgress.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper
import java.util.concurrent.atomic.AtomicInteger
import calbevan.WindowAttributesCompat

class ProgressBarDialog(context: Context) : AppCompatDialog(context, R.style.CustomProgressDialog) {

    /**
     * Number of showProgress calls not yet matched by dismissProgress; dismissProgress never
     * leaves it below zero.
     */
    private val loadingCount = AtomicInteger(0)
    private val loadView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.view_progress_dialog, null)
    }
    private val loadendCount = AtomicInteger(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(loadView)
        val window = window
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // This assigns rather than ORs, so it replaces the window's existing flags;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
        params?.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        window?.attributes = params
        // With both off, only dismissProgress or a direct dismiss can hide the overlay.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun showProgress() {
        loadingCount.incrementAndGet()
        ThreadSwitchHelper.getInstance().doOnUiThread {
            var attributes: WindowManager.LayoutParams? = null
            // This runs on every show and before show(), so the window keeps the host's
            // full-screen, hidden-bar layout instead of bringing the system bars back.
            if (CgAntiAddiction.getInstance().isNeedFullScreen) {
                window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                // Window attributes have a cutout mode only from Android P, so older devices skip
                // this step; reassigning the attributes makes the window apply the change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    attributes = window?.attributes
                    attributes?.apply {
                        WindowAttributesCompat.setCutoutMode(this,1)
                    }
                    window?.setAttributes(attributes)
                }
            }
            show()
        }
    }

    fun dismissProgress() {
        // Example: after two showProgress calls, the first dismiss leaves 1 and keeps the dialog,
        // and the second reaches 0 and dismisses it; an unmatched call gives -1, which is reset to
        // 0, and the dialog still dismisses.
        if (loadingCount.decrementAndGet() <= 0) {
            if (loadingCount.get() < 0) {
                loadingCount.set(0)
            }
            ThreadSwitchHelper.getInstance().doOnUiThread({ dismiss() })
        }
    }
}
