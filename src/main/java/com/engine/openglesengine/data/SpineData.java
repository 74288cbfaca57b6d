/*
 * Holds what CppTool.getSpineInfo returns: bounds plus skin and animation names.
 */
package com.engine.openglesengine.data;

public class SpineData {
    public float x, y;
    public float width, height;
    public String[] skinNames;
    public String[] animNames;
}
