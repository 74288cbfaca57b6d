/*
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and turns their reason extra into home-key
 * callbacks. The reason "homekey" calls onHomePressed and "recentapps" calls onHomeLongPressed,
 * while any other reason is only logged. setOnHomePressedListener must be called before
 * startWatch, because the receiver exists only after that call. stopWatch unregisters the receiver
 * from the same context.
 */
package com.velnelia.cgad.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyListener {
    public static final String TAG = "HomeKeyWatcher";
    public Context mContext;
    public IntentFilter mFilter;
    public OnHomePressedListener mListener;
    public HomeKeyRecevier mRecevier;

    public HomeKeyListener(Context context) {
        this.mContext = context;
        this.mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.mListener = listener;
        // The receiver is created only once. Later calls replace just the listener, which the
        // inner receiver reads afresh on each broadcast.
        if (this.mRecevier == null) {
            this.mRecevier = new HomeKeyRecevier();
        }
    }

    public void startWatch() {
        if (mRecevier != null) {
            // If no listener has been set yet, mRecevier is null and nothing is registered.
            mContext.registerReceiver(this.mRecevier, this.mFilter);
        }
    }

    public void stopWatch() {
        try {
            if (mRecevier != null) {
                mContext.unregisterReceiver(this.mRecevier);
            }
        } catch (Exception e) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // a repeated stopWatch call only prints a stack trace.
            e.printStackTrace();
        }
    }

    public interface OnHomePressedListener {
        void onHomeLongPressed();

        void onHomePressed();
    }

    public class HomeKeyRecevier extends BroadcastReceiver {
        public final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        public final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        public final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

        public HomeKeyRecevier() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Broadcasts without a reason are ignored. With no listener set, a broadcast that
                // has a reason is only logged.
                if (reason != null) {
                    Log.e("HomeKeyWatcher", "action:" + action + ",reason:" + reason);
                    if (mListener != null) {
                        if (reason.equals("homekey")) {
                            mListener.onHomePressed();
                        } else if (reason.equals("recentapps")) {
                            mListener.onHomeLongPressed();
                        }
                    }
                }
            }

        }
    }
}
