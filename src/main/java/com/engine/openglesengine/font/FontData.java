/*
 * Glyph record of page, pixel rectangle and eight texture coordinates that the bitmap font fills
 * in.
 */
package com.engine.openglesengine.font;

public class FontData {
    public byte page;
    public byte width = 0;
    public byte height = 0;
    public short x;
    public short y;
    public float[] coordinate;

    public FontData(byte page,short x,short y,byte width,byte height) {
        this.page = page;
        this.x = x;
        this.y = y;
        // Non-positive sizes become 1.
        this.width = width > 0? width : 1;
        this.height = height >0? height:1;
        this.coordinate = new float[8];
    }
}
