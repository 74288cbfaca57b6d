/*
 * Polled timer that calls a JavaScript function from update. A positive frequency repeats the call
 * each period; otherwise a positive delay fires it once and destroys the timer. finish turns true
 * once both values are zero.
 */
package com.engine.openglesengine.tool;

import com.eclipsesource.v8.V8Function;
import com.engine.openglesengine.base.GlobalData;

/**
 * Timer工具
 */
public class JSTimer {
    private V8Function callback;
    // 延迟毫秒
    private int delay;
    // 循环毫秒
    private int frequency;
    // 起始时间
    private long startTime;

    public JSTimer(V8Function cb, int d, int f) {
        callback = cb;
        delay = d;
        frequency = f;
        startTime = System.currentTimeMillis();
    }

    private void executeCallback() {
        if(callback != null) {
            callback.call(callback, GlobalData.callBackParamNull);
        }
    }

    public void destroy() {
        if(callback != null) {
            callback.close();
            callback = null;
        }
        delay = frequency = 0;
        startTime = 0;
    }

    public boolean finish() {
        return delay <= 0 && frequency <= 0;
    }

    public void update() {
        long current = System.currentTimeMillis();
        if(frequency > 0) {
            if(current - startTime >= frequency) {
                executeCallback();
                // startTime moves forward by one period, not to now, so late updates catch up. For
                // example, with period 100, updates at 250 and at 260 both fire.
                startTime += frequency;
            }
        } else if(delay > 0) {
            if(current - startTime >= delay) {
                executeCallback();
                destroy();
            }
        }
    }
}
