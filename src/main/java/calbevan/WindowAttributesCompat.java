package calbevan;

import android.os.Build;
import android.view.WindowManager;

/**
 * Display-cutout mode on window attributes (API 28+; earlier versions have none).
 */
public class WindowAttributesCompat {

    /**
     * mode: a WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_* value, e.g. 1 = SHORT_EDGES.
     */
    public static void setCutoutMode(WindowManager.LayoutParams attrs, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attrs.layoutInDisplayCutoutMode = mode;
        }
    }
}
