/*
 * Holds the settings of one material effect: timing, strength, loop count, RGBA color, a 16-value
 * hue matrix, a 6-value mask, an optional clip area, blend mode and layer. The constructor runs
 * initData, which allocates the arrays before filling them through setMaskInfo and setColorEffect,
 * so those setters always write into existing arrays rather than replacing them.
 */
package com.engine.openglesengine.data;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.tool.ToolsUtil;

public class MaterialData {
    // --- Value     -----------------------------
    public float duration;              // 作用时长
    public float deltaTime;             // 已作用时长
    public float strength;              // 作用强度
    public int durationCount;           // 循环次数（-1为一直循环）
    public float[] colorInfo;           // 颜色信息：r, g, b, a
    public float[] clipInfo;            // 裁剪透明度区域
    // ----------------------------------------

    public GlobalData.EFFECT_TYPE type; // 特效类型
    public GlobalData.BLEND_TYPE blendType; // 混合模式

    public int showLayer;               // 显示层次

    public float[] hue;                 // 色相矩阵

    public float[] maskInfo;            // mask信息（6个值）

    public MaterialData(GlobalData.EFFECT_TYPE type, float duration, float deltaTime, float strength) {
        initData(type, duration, deltaTime, strength);
    }

    private void initData(GlobalData.EFFECT_TYPE type, float duration, float deltaTime, float strength) {
        // base info
        this.duration = duration;
        this.deltaTime = deltaTime;
        this.strength = strength;
        // The default of -1 means the effect repeats without end.
        this.durationCount = -1;
        this.colorInfo = new float[4];// r, g, b, a
        this.hue = new float[16];
        this.maskInfo = new float[6];
        this.clipInfo = null;
        // 默认效果
        setType(type);
        setMaskInfo(new float[] { 0, 0, 1, 1, 1, 0 });
        setColorEffect(0, 0, 0, 0, 0);
    }

    public void setBlendType(GlobalData.BLEND_TYPE blendType) {
        this.blendType = blendType;
    }
    public void setClipInfo(float[] clipInfo) {
        // Stores the caller's array itself rather than a copy, so later changes to that array show
        // here.
        this.clipInfo = clipInfo;
    }
    public void setColorEffect(float r, float g, float b, float a, int h) {
        this.colorInfo[0] = r;
        this.colorInfo[1] = g;
        this.colorInfo[2] = b;
        this.colorInfo[3] = a;
        // Rebuilds the hue matrix in place from h; initData passes 0.
        ToolsUtil.getInstance().calculateHueMatrix(this.hue, h);
    }
    public void setDurationCount(int durationCount) {
        this.durationCount = durationCount;
    }

    public void setMaskInfo(float[] maskInfo) {
        if (null == maskInfo) { return; }
        // A null array is ignored; at most 6 values are copied, and a shorter array leaves the
        // remaining entries as they were, e.g. {1, 2} replaces only the first two.
        System.arraycopy(maskInfo, 0, this.maskInfo, 0, Math.min(maskInfo.length, 6));
    }

    public void setShowLayer(int showLayer) {
        this.showLayer = showLayer;
    }

    public void setType(GlobalData.EFFECT_TYPE type) {
        this.type = type;
    }

    public void stopAction() {
        // Only rewinds the elapsed time; duration, loop count and colors are kept.
        deltaTime = 0;
    }
}
