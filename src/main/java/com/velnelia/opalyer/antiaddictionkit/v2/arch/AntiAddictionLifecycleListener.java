/*
 * Holds a shared counter that onResume raises by one and onPause lowers by one. AlarmReceiver
 * counts play time only while the counter is above zero, so the two calls must be paired.
 */
package com.velnelia.opalyer.antiaddictionkit.v2.arch;

import java.util.concurrent.atomic.AtomicInteger;

public class AntiAddictionLifecycleListener {

    public static AtomicInteger activeActivityCount = new AtomicInteger(0);

    public static void onPause() {
        activeActivityCount.decrementAndGet();
        resume();
    }

    public static void onResume() {
        activeActivityCount.addAndGet(1);
        resume();
    }

    public static void resume() {
        activeActivityCount.get();
    }
}
