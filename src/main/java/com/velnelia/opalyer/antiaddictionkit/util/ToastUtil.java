/*
 * Shows a short toast through ThreadSwitchHelper.doOnUiThread and skips null contexts.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUtil {

    /**
     * Both parameters are final so the anonymous Func0 can capture them.
     */
    public static void toast(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
            @Override
            public void call() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
