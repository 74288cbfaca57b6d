/*
 * Forwards cutout-mode requests to WindowAttributesCompat, which changes the attributes only on
 * API 28 and later.
 */
package calbevan

import android.view.WindowManager

/**
 * The activities' name for WindowAttributesCompat.setCutoutMode.
 */
object CutoutHelper {
    fun setCutoutMode(attrs: WindowManager.LayoutParams, mode: Int) =
        WindowAttributesCompat.setCutoutMode(attrs, mode)

    /**
     * Shorter alias with the same effect as setCutoutMode.
     */
    fun setMode(attrs: WindowManager.LayoutParams, mode: Int) = setCutoutMode(attrs, mode)
}
