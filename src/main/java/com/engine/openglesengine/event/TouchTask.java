/*
 * Holds a touch callback with the point and type captured at creation, so the callback can be run
 * later with those coordinates.
 */
package com.engine.openglesengine.event;

import android.graphics.Point;

public class TouchTask {
    private CallbackInfo callback;
    private TouchTypeEnum type;
    private int x;
    private int y;

    public TouchTask(CallbackInfo call,Point point,TouchTypeEnum typeEnum){
        this.callback = call;
        this.type = typeEnum;
        // A null point falls back to (0,0).
        if(point == null) {
            x = 0;
            y = 0;
        } else {
            x = point.x;
            y = point.y;
        }
    }

    public void Invoke(){
        if(callback != null)
            callback.Invoke(x,y);
    }
}
