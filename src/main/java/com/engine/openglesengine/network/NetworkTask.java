/*
 * The base for network tasks, holding the callback, the start and finish flags, and the result
 * array. executeCallback delivers param once isFinish is set, then calls destroy, which disposes
 * the callback and clears it. Later calls therefore deliver nothing.
 */
package com.engine.openglesengine.network;

import com.engine.openglesengine.base.EngineCallback;

import org.json.JSONArray;

public class NetworkTask {
    protected EngineCallback callback = null;
    protected volatile boolean isStart;
    protected volatile boolean isFinish;
    protected volatile JSONArray param;//多个结果传递在这

    public NetworkTask(){
        isStart = false;
        isFinish = false;
        param = new JSONArray();
    }

    protected void destroy(){
        if(callback != null){
            callback.dispose();
            callback = null;
        }
        isStart = false;
        isFinish = true;
        param = null;
    }

    public void execute(){

    }

    public void executeCallback(){
        if(isFinish){
            if(callback != null){
                callback.callback(param);
            }
            destroy();
        }
    }

    public boolean finish(){
        return isFinish;
    }
}
