/*
 * A container that renders its children into its own offscreen framebuffer texture and then draws
 * that texture as a single sprite. The buffer size comes from getNextNumberOfPower2 applied to the
 * requested size, and a clip selects the requested area of it. Children are re-rendered into the
 * buffer only after redrawChildren() sets the flag, which removeChild() does.
 */
package com.engine.openglesengine.display;

import android.opengl.GLES20;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.tool.TextureUtil;
import com.engine.openglesengine.tool.ToolsUtil;

/**
 * description：离屏缓冲区显示容器
 */
public class ContainerFBO extends Container {
    private boolean needDrawChildren;  //是否需要绘制子集

    /**
     * description：构造函数
     *
     * @param targetWidth  宽度
     * @param targetHeight 高度
     */
    public ContainerFBO(int targetWidth, int targetHeight) {
        int fboWidth = ToolsUtil.getInstance().getNextNumberOfPower2(targetWidth);
        int fboHeight = ToolsUtil.getInstance().getNextNumberOfPower2(targetHeight);
        this.width = fboWidth;
        this.height = fboHeight;

        needDrawChildren = false;

        int textureID = TextureUtil.getInstance().createTexture();
        this.texture = TextureInfo.createTextureInfo(textureID, fboWidth, fboHeight);
        createFBOInfo(textureID, fboWidth, fboHeight);

        // GL framebuffers start at the bottom-left, so the clip starts at fboHeight -
        // targetHeight, e.g. y 212 for a 300-high target in a 512-high buffer.
        setClip(0, fboHeight - targetHeight, targetWidth, targetHeight);
    }

    private void drawChildrenOnFBO() {
        if (!needDrawChildren) {
            return;
        }
        // The flag is cleared before drawing so that one request renders the buffer once.
        needDrawChildren = false;

        TextureInfo textureInfo = getFBOInfo();

        //激活FBO并绑定相关属性
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, textureInfo.ID);
        GLES20.glViewport(0, 0, textureInfo.width, textureInfo.height);
        // Clears to fully transparent so that only the children cover the buffer.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        for (int i = 0; i < _children.size(); i++) {
            BaseObject child = _children.get(i);
            if (child != null) {
                child.draw();
            }
        }

        // Restores the screen framebuffer and the scaled game viewport that other drawing expects.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(GlobalData.globalOffsetX, GlobalData.globalOffsetY,
                (int) (GlobalData.gameWidth * GlobalData.globalZoom),
                (int) (GlobalData.gameHeight * GlobalData.globalZoom));
    }

    @Override
    public void draw() {
        if (!isVisible()) {
            return;
        }

        if (_children == null) {
            return;
        }

        drawChildrenOnFBO();

        super.draw();
    }

    @Override
    public void forceRefreshVertex() {
        super.forceRefreshVertex();

        if (parent != null) {
            // A moved or resized nested buffer changes its parent's output, so the parent's buffer
            // is marked for refresh.
            parent.forceRefreshFBO();
        }
    }

    public void redrawChildren() {
        needDrawChildren = true;
    }

    /**
     * description：设置镜像类型
     *
     * @param value 镜像类型
     */
    @Override
    public void setMirrorType(int value) {
        // The base class receives the mode shifted by 2 modulo 4, e.g. 1 becomes 3, while
        // mirrorType keeps the value the caller passed.
        super.setMirrorType((value + 2) % 4);
        mirrorType = value;
    }
}
