/*
 * Pairs one GIF frame's texture with its delay, and keeps an accumulated time that starts at 0.
 */
package com.engine.openglesengine.data;

import com.engine.openglesengine.base.TextureInfo;

public class GifFrame {
    public TextureInfo texInfo;     // 贴图信息数据
    public int delayTime;           // 该帧的持续时间
    public int duration = 0;        // 累计时间

    public GifFrame(TextureInfo texInfo, int delayTime) {
        this.texInfo = texInfo;
        this.delayTime = delayTime;
    }
}
