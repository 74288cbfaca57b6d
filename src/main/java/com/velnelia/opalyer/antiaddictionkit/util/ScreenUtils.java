/*
 * Static helpers that convert dp to pixels and read the display width, the usable height and the
 * status-bar height from a Context's resources and WindowManager. getScreenHeight relies on
 * getStatusBarHeight when the real and reported heights are equal.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * <pre>
 * 屏幕相关辅助类
 * </pre>
 */
public class ScreenUtils {

    /**
     * Throwing here means the class is never instantiated, even through reflection, so only the
     * static methods are used.
     */
    private ScreenUtils() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    /**
     * description：dp转px
     *
     * @param context
     */
    public static int dp2px(Context context, int dp) {
        // applyDimension multiplies dp by the display density and the cast truncates, so 3 dp at
        // density 2.75 gives 8.25 and returns 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());

    }

    /**
     * 获取不包含虚拟按键的高
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context){
        // A null context yields -1 rather than a height, so callers must check for it before using
        // the value.
        if (context==null){
            return -1;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
            // 包括状态栏，但可能有虚拟按键高度
        DisplayMetrics realMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        int rel = realMetrics.heightPixels;
        int now = outMetrics.heightPixels;
        // Equal real and reported heights mean the reported height hides no navigation-bar space,
        // so the status bar is subtracted; otherwise the reported height is returned unchanged.
        if (rel == now){
            return (rel - getStatusBarHeight(context));
        }else{
            return now;
        }
    }
    /**
     * 获取屏幕宽度
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            return dm.widthPixels;
        }
        catch (Exception ex) {
            // Any failure while reading the display is printed and the method returns 0 instead of
            // throwing.
            ex.printStackTrace();
        }
        return 0;
    }
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The platform's status_bar_height dimension is looked up by name; an id of 0 means it was
        // not found, and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
