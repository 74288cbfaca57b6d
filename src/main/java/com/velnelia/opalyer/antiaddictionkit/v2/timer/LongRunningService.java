package com.velnelia.opalyer.antiaddictionkit.v2.timer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Started by CgAntiAddiction.init: while it runs, AlarmReceiver.onReceive gets one tick every
 * 5 seconds on the main thread.
 */
public class LongRunningService extends Service {

    public static final long TICK_MILLIS = 5 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            AlarmReceiver.getInstance().onReceive(LongRunningService.this);
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start keeps a single tick chain.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MILLIS);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
