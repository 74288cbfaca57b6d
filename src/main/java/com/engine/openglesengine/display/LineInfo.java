/*
 * Pairs one line's text with its integer width, both public fields.
 */
package com.engine.openglesengine.display;

// 行信息
class LineInfo {
    public String text;
    public int width;

    public LineInfo(String text, int width) {
        this.text = text;
        this.width = width;
    }
}
