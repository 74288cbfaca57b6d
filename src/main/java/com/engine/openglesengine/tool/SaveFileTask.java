/*
 * Writes a string to a file on a new thread. The owner polls finish and then calls executeCallBack
 * on its own thread, which runs and closes the JavaScript callback. isFinish is volatile so the
 * poller sees the worker's write.
 */
package com.engine.openglesengine.tool;

import com.eclipsesource.v8.V8Function;
import com.engine.openglesengine.base.GlobalData;

/**
 * 异步保存文件任务
 */
public class SaveFileTask {
    private V8Function callback;
    private volatile boolean isFinish;

    public SaveFileTask(final String path, final String value, V8Function cb) {
        callback = cb;
        isFinish = false;
        new Thread(new Runnable() {
            public void run() {
                FileUtil.getInstance().saveFile(path, value, false, true);
                isFinish = true;
            }
        }).start();
    }

    public void executeCallBack() {
        if(callback != null) {
            callback.call(callback, GlobalData.callBackParamNull);
            callback.close();
        }
    }

    public boolean finish() {
        return isFinish;
    }
}
