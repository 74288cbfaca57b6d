/*
 * A lazily created singleton runs Func0 callbacks either on a new background thread or on the main
 * thread, optionally after a delay. Main-thread work goes through a single Handler bound to the
 * main Looper.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadSwitchHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile   ThreadSwitchHelper threadSwitchHelper;
    private Handler handler;
    private ThreadSwitchHelper(){
        // Binding to the main Looper makes posted callbacks run on the UI thread whichever thread
        // posts them.
        handler = new Handler(Looper.getMainLooper());
    }
    public static ThreadSwitchHelper getInstance(){
        if (threadSwitchHelper!=null){
            return threadSwitchHelper;
        }
        synchronized (ThreadSwitchHelper.class){
            if (threadSwitchHelper==null){
                threadSwitchHelper = new ThreadSwitchHelper();
            }
        }
        return  threadSwitchHelper;
    }

    /**
     * Each call starts a fresh thread; there is no pooling or queueing between calls.
     */
    public void doInBackGround(final Func0 func1){
        new Thread(){
            @Override
            public void run() {
                func1.call();
            }
        }.start();
    }
    public void doOnUiThread(final Func0 func0){
        handler.post(new Runnable() {
            @Override
            public void run() {
                func0.call();
            }
        });

    }
    /**
     * time is a delay in milliseconds handed to postDelayed.
     */
    public void doOnUiThread(final Func0 func0,long time){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                func0.call();
            }
        },time);

    }
}
