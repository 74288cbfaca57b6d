/*
 * Plain holder for a position and a horizontal and vertical zoom, set by the constructor.
 */
package com.engine.openglesengine.data;

// 基础属性数据
public class BaseInfo {
    public float x;
    public float y;
    public float zoomX;
    public float zoomY;

    public BaseInfo(float x, float y, float zoomX, float zoomY) {
        this.x = x;
        this.y = y;
        this.zoomX = zoomX;
        this.zoomY = zoomY;
    }
}
