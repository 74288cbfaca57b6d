/*
 * Runs Func0 callbacks either on a new background thread or on the main thread, through a Handler
 * bound to the main Looper, optionally after a delay in milliseconds.
 */
package com.velnelia.cgad.util;

import android.os.Handler;
import android.os.Looper;

import com.velnelia.cgad.functions.Func0;

public class ThreadSwitchHelper {
    public Handler handler;

    public ThreadSwitchHelper() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void doInBackGround(Func0 func) {
        // Each call starts its own new thread.
        new Thread() {
            @Override
            public void run() {
                func.call();
            }
        }.start();
    }

    public void doOnUiThread(Func0 func) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                func.call();
            }
        });

    }


    public void doOnUiThread(Func0 func, long ms) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                func.call();
            }
        }, ms);
    }


}
