/*
 * A full-window loading cover whose visibility is reference-counted. Each showProgress raises a
 * counter and shows the dialog, and each dismissProgress lowers it, dismissing only at zero or
 * below, so overlapping loads keep the cover up until the last one ends. When the singleton
 * requests full screen, showing it also hides the status and navigation bars.
 */
package com.velnelia.opalyer.antiaddictionkit.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import com.hhcoco.wangliang.mylibrary.R
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction

import java.util.concurrent.atomic.AtomicInteger

/**
 * Description: 全屏白屏对话框
 */
class WhiteScreenDialog(context: Context) : Dialog(context, R.style.CustomProgressDialog) {

    /** 开启读取进度条的次数 */
    private val loadingCount = AtomicInteger(0)
    private val loadendCount = AtomicInteger(0)

    /** 控制外层视图显示隐藏 */
    private val loadView by lazy {
        // Inflated once with no parent on first use, which happens in onCreate.
        LayoutInflater.from(context).inflate(R.layout.view_white_screen_dialog, null)
    }

    /**
     * 显示进度
     */
    fun showProgress() {
        // Counting before show() means nested calls just raise the count on an already visible
        // dialog.
        loadingCount.incrementAndGet()
        show()
        if (CgAntiAddiction.getInstance().isNeedFullScreen) {
            window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            val uiOption = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

            window?.decorView?.systemUiVisibility = uiOption

        }
    }

    /**
     * 隐藏显示
     */
    fun dismissProgress() {
        // After two showProgress calls the count is 2: the first dismiss leaves 1 and keeps the
        // dialog, the second reaches 0 and dismisses.
        val retVal = loadingCount.decrementAndGet()
        if (retVal <= 0) {
            val retEnd = loadingCount.get()
            // An extra dismiss drives the count to -1. Resetting it to 0 means the next
            // showProgress brings it back to 1.
            if (retEnd < 0) {
                loadingCount.set(0)
            }
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(loadView)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT

        //窗口外的触摸事件交给后面的窗口
        params?.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL

        window?.attributes = params

        // Back press and outside touches cannot close it, so only dismissProgress hides it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }


}
