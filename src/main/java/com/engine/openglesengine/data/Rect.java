/*
 * Package-private rectangle fields with no methods; both zoom factors start at 1.
 */
package com.engine.openglesengine.data;

import android.graphics.Point;

///// 矩形：左上角、右下角、中心点、宽高
public class Rect {
    Point leftTop;
    Point rightBottom;
    Point center;
    Point pos;
    Point size;
    float rotate;
    float zoomX = 1;
    float zoomY = 1;

}
