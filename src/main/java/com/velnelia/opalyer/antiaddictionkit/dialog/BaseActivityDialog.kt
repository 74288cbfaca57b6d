/*
 * Base dialog that inflates the given layout and sizes its window from the game dimensions in
 * CgAntiAddiction. It records each created dialog in a static list so that clear() can dismiss
 * them all. onCreate sets the content, sets immersive flags in landscape, applies the size, makes
 * the dialog non-cancelable and registers it. Its dismiss listener unregisters it. show() adds
 * fullscreen flags after the window is shown when CgAntiAddiction asks for it.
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
import com.velnelia.opalyer.antiaddictionkit.util.ScreenUtils

/**
 * 基类
 */
open class BaseActivityDialog(context: Context, val layoutId: Int) :
    Dialog(context, R.style.CustomDialog) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(view)

        val screenHeight = ScreenUtils.getScreenHeight(context)
        val screenWeight = ScreenUtils.getScreenWidth(context)

        // A square screen counts as portrait, so it gets no immersive flags here.
        val isLandscape = screenWeight > screenHeight

        window?.decorView?.let {
            if (isLandscape) {
                it.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            }
        }

        var params = window?.attributes
        val dialogWidth = CgAntiAddiction.getInstance().getGameWidth()
        val dialogHeight = CgAntiAddiction.getInstance().getGameHeight()

        // The game size is used only if both values are non-zero and above a fifth of the screen.
        // For example, on a 1920x1080 screen, 800x600 is used, but 300x600 falls back to
        // MATCH_PARENT because 300 is not above 384.
        if (dialogWidth != 0 && dialogHeight != 0 &&
            dialogWidth > screenWeight / 5 && dialogHeight > screenHeight / 5
        ) {
            params?.width = dialogWidth
            params?.height = dialogHeight
        } else {
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.MATCH_PARENT
        }
        // This assignment replaces any other flags in params; FLAG_NOT_TOUCH_MODAL lets touches
        // outside the dialog pass to windows behind it.
        params?.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        window?.attributes = params

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Registration happens in onCreate, which runs on the first show, so a dialog that was
        // never shown is not in the list and clear() cannot reach it.
        dialogManager.add(this)
        // 移除
        setOnDismissListener {
            runCatching {
                dialogManager.remove(this)
            }
        }
    }

    /**
     * Inflation is lazy and happens on the first access, which is setContentView in onCreate.
     */
    val view: View by lazy {
        LayoutInflater.from(context).inflate(layoutId, null)
    }

    override fun show() {
        // The fullscreen flags are set after super.show(), so they apply to a window that onCreate
        // has already configured.
        super.show()
        if (CgAntiAddiction.getInstance().isNeedFullScreen()) {
            window?.apply {
                setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }

    companion object {
        private val dialogManager = ArrayList<BaseActivityDialog>()

        fun clear() {
            // Each dismiss also triggers that dialog's own remove in its listener, which is
            // wrapped in runCatching. The clear() below empties the list regardless.
            dialogManager.forEach {
                it.dismiss()
            }
            dialogManager.clear()
        }
    }
}
