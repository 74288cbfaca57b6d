package com.velnelia.cgad.util;

import android.os.CountDownTimer;

/**
 * 一个可区分性暂停的countDownTimer
 */
public abstract class PauseCountDownTimer {

    /**
     * Non-null only while counting. release clears it so that start can create a fresh timer.
     */
    public CountDownTimer currentTimer;

    public long countDownInterval;

    public long millisInFuture;

    public PauseCountDownTimer(long millisInFuture, long countDownInterval) {
        /*
         * millisInFuture The number of millis in the future from the call to
         *   start() until the countdown is done and onFinish()  is called.
         * countDownInterval The interval along the way to receive
         *   onTick(long)
         *              callbacks.
         */
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }


    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * Remaining time under 1000 ms counts as ended, for example 999 ms.
     */
    public boolean isEnd() {
        return millisInFuture < 1000;
    }

    /**
     * Pausing only cancels. millisInFuture keeps the last ticked value, so the next start resumes
     * from there and can lose up to one interval.
     */
    public void pause() {
        release();
    }

    public void release() {
        if (currentTimer != null) {
            currentTimer.cancel();
            currentTimer = null;
        }
    }

    public void start() {
        // A no-op while a timer is running, so repeated start calls don't stack timers.
        if (currentTimer != null) {
            return;
        }

        currentTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                PauseCountDownTimer.this.onTick(millisUntilFinished);
                // Updated after the callback so that the remaining time survives a pause.
                millisInFuture = millisUntilFinished;

            }

            @Override
            public void onFinish() {
                PauseCountDownTimer.this.onFinish();
                // Zero keeps isEnd true, and a later start finishes at once.
                millisInFuture = 0;
                currentTimer = null;
            }
        };
        currentTimer.start();
    }
}
