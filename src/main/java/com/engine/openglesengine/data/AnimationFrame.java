/*
 * Layout of one image inside an animation frame, read by Animation when it configures a sprite:
 * texture path, depth for draw order, position, size, zoom, rotation, opacity and mirror mode.
 */
package com.engine.openglesengine.data;

public class AnimationFrame {
    public String picPath;              // 贴图路径
    public int depth = 0;               // 渲染深度
    public int posX = 0;                // 坐标X
    public int posY = 0;                // 坐标Y
    /**
     * Animation applies width and height only when both are zero or more; otherwise it falls back
     * to the texture size.
     */
    public int width = 960;             // 显示的宽
    public int height = 540;            // 显示的高
    public float zoomX = 1;             // 横向缩放系数
    public float zoomY = 1;             // 纵向缩放系数
    public int rotate = 0;              // 旋转角度
    public float opacity = 1;           // 透明度（0~1）
    public int mirrorType = 0;          // 镜像类型

    public AnimationFrame(String url) {
        this.picPath = url;
    }
}
