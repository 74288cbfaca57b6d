/*
 * Plays a frame-by-frame animation in which each frame is a list of images, composing them into
 * one offscreen texture through a framebuffer that then serves as this display object's own
 * texture. loadFrameData stores the frames, collects the distinct texture paths, creates one
 * Sprite per image slot, downloads missing files and then builds textures, which sets loadFinish.
 * Each update advances the frame index by type and state, and updateSprite reconfigures the
 * sprites only when the index changes. draw renders those sprites into the framebuffer, then calls
 * the parent draw; nothing updates or draws before loading finishes.
 */
package com.engine.openglesengine.display;

import android.opengl.GLES20;

import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.data.AnimationFrame;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.openglesengine.tool.TextureUtil;
import com.engine.openglesengine.tool.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 动态贴图渲染类
 * 一帧内的动画渲染内容较多，使用FBO机制缓存至一张贴图中，每帧更新该贴图
 */
public class Animation extends DisplayObject {

    /**
     * Set from the frame list size in loadFrameData.
     */
    private int animFrameCount;                             // 动画总帧数
    private int currentFrameIndex;                          // 当前帧
    /**
     * Starts at -1 so the first updateSprite call always configures frame 0.
     */
    private int lastFrameIndex;                             // 上一帧
    /**
     * Either +1 or -1; flipped at the ends in round mode.
     */
    private int animDirect = 1;                             // 动画播放方向（仅用于往返）
    private boolean autoRun = false;                        // 是否自启动
    private boolean loadFinish = false;                     // 贴图加载完毕

    // 布局信息：每帧含多图
    private List<List<AnimationFrame>> frameInfo;           // 帧的内容信息
    private List<String> textureList;                       // 贴图路径列表
    private List<Sprite> spriteList;                        // 精灵列表（每帧刷新数据给精灵进行动画显示）

    /**
     * Sized to the largest image count of any frame and reused for every frame's depth sort.
     */
    private int[] sortedIndex;                              // 排序贴片

    private AnimType animType = AnimType.once;              // 动画类型
    private AnimState animState = AnimState.stop;           // 动画状态：0-播放中，1-停止，2-暂停


    public Animation(int sizeX, int sizeY) {
        // Both sizes go through getNextNumberOfPower2, so the framebuffer texture can be larger
        // than the requested area.
        width = ToolsUtil.getInstance().getNextNumberOfPower2(sizeX);
        height = ToolsUtil.getInstance().getNextNumberOfPower2(sizeY);
        initFBO();
        setPosition(0, 0);
        textureList = new ArrayList<>();
        spriteList = new ArrayList<>();
        currentFrameIndex = 0;
        lastFrameIndex = -1;
        // 裁剪窗口，截取有效像素区间
        setClip(0, height - sizeY, sizeX, sizeY);
    }

    /**
     * 将当前帧上的精灵绘制至缓存贴图，最后统一绘制该张贴图
     * 该函数在draw中调用
     */
    private void drawFBOContent() {
        // 转换FBO，逐块合成至最终贴图中
        TextureInfo texInfo = getFBOInfo();
        // From here until the rebind below, every sprite draw lands in this object's texture, not
        // on screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, texInfo.ID);       // FBO指向发生变化
        // The viewport must match the texture size while rendering into it.
        GLES20.glViewport(0, 0, texInfo.width, texInfo.height);
        // Clearing to fully transparent keeps the pixels of the previous frame out of the new one.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        List<AnimationFrame> thisData = currentFrameIndex >= 0 && currentFrameIndex < frameInfo.size()
                ? frameInfo.get(currentFrameIndex) : null;
        if (null != thisData) {
            int count = thisData.size();
            // updateSprite filled sprites 0 to count-1 in depth order, so drawing the first count
            // sprites reproduces this frame.
            for (int i = 0; i < count; i++) {
                Sprite sp = spriteList.get(i);
                if (null != sp) {
                    sp.draw();
                }
            }
        }
        // 重新指向默认FBO，渲染最终合成后的有效像素
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);                 //恢复默认FBO
        // 恢复之前的视图窗口
        GLES20.glViewport(GlobalData.globalOffsetX, GlobalData.globalOffsetY,
                (int) (GlobalData.gameWidth * GlobalData.globalZoom), (int) (GlobalData.gameHeight * GlobalData.globalZoom));
    }

    private void initFBO() {
        int fboTex = TextureUtil.getInstance().createTexture();
        // The same texture id serves both as this object's texture and as the framebuffer target.
        texture = TextureInfo.createTextureInfo(fboTex, width, height);
        createFBOInfo(fboTex, width, height);
    }

    // 动画全部图片的路径
    private void initURLList() {
        // Paths not yet downloaded, each listed once.
        List<String> loadList = new ArrayList<>();
        int maxCount = 0;
        for (int i = 0; i < frameInfo.size(); i++) {
            List<AnimationFrame> thisData = frameInfo.get(i);
            if (thisData == null) { continue; }
            int count = thisData.size();
            if (count > maxCount) { maxCount = count; }
            for (int j = 0; j < count; j++) {
                String url = thisData.get(j).picPath;
                // file check
                boolean hasFile = FileUtil.getInstance().checkResDownloaded(url);
                // 指定URL不存在，新建下载列表
                if (!hasFile && !loadList.contains(url)) {
                    loadList.add(url);
                }
                // 该帧的贴图列表
                if (!textureList.contains(url)) {
                    textureList.add(url);
                }
            }
        }
        // The largest image count of any frame decides how many sprites exist, e.g. frames with 2,
        // 5 and 3 images give 5 sprites.
        sortedIndex = new int[maxCount];
        // 创建需要的精灵
        for (int i = 0; i < maxCount; i++) {
            Sprite sp = new Sprite();
            sp.parent = this;
            spriteList.add(sp);
        }
        // 下载资源
        if (loadList.size() <= 0) {
            // 无额外资源下载
            loadTexture();
            return;
        }
        String[] arr = new String[loadList.size()];
        for (int i = 0; i < loadList.size(); i++) {
            arr[i] = loadList.get(i);
        }
        GlobalData.downloadRes(arr, new EngineCallback(new InnerCallback() {
            @Override
            public void callback(JSONArray jArr) {
                // A callback that arrives after destroy does nothing.
                if (isDestroyed) { return; }
                // Textures are built only when the first callback value is 1, or absent, which
                // also reads as 1; any other value leaves loadFinish false, so nothing updates or
                // draws.
                double flag = jArr.optDouble(0, 1);
                if (flag == 1) {
                    loadTexture();
                }
            }
        }), 1);
    }

    // 生成贴图
    private void loadTexture() {
        for (int i = 0; i < textureList.size(); i++) {
            String url = textureList.get(i);
            if (url != null && url.length() > 0) {
                TextureUtil.getInstance().addTextureMap(url);
            }
        }
        // Opens the guards in update and draw.
        loadFinish = true;
    }

    // 刷新帧索引
    private void updateFrameIndex() {
        // 非循环播放后处于暂停状态，等外部重播
        if (animType == AnimType.once && currentFrameIndex < animFrameCount - 1) {
            currentFrameIndex++;
            return;
        }

        if (animType == AnimType.loop && animFrameCount > 0) {
            // Wraps around, e.g. with 5 frames index 4 becomes 0.
            currentFrameIndex = (++currentFrameIndex) % animFrameCount;
        } else if (animType == AnimType.round && animFrameCount > 1) {
            // 最后一帧则刷新成往返换向
            if (currentFrameIndex >= animFrameCount - 1) {
                animDirect = -1;
            } else if (currentFrameIndex <= 0) {
                animDirect = 1;
            }
            currentFrameIndex += animDirect;
        }
    }

    private void updateSprite() {
        if (currentFrameIndex < 0 || currentFrameIndex >= frameInfo.size()) {
            return;
        }
        // 同帧内容无需重复刷新
        if (currentFrameIndex == lastFrameIndex) {
            return;
        }
        lastFrameIndex = currentFrameIndex;
        List<AnimationFrame> thisData = frameInfo.get(currentFrameIndex);
        if (null == thisData) { return; }
        int count = thisData.size();
        if (count <= 0) { return; }

        for (int j = 0; j < count; j++) {
            sortedIndex[j] = j;
        }
        // 先按深度进行渲染顺序排列
        if (count > 1) {
            for (int j = 0; j < count - 1; j++) {
                AnimationFrame data0 = thisData.get(sortedIndex[j]);
                if (null == data0) { continue; }
                for (int k = j + 1; k < count; k++) {
                    AnimationFrame data1 = thisData.get(sortedIndex[k]);
                    if (null == data1) { continue; }
                    if (data1.depth < data0.depth) {
                        int exchange = sortedIndex[j];
                        sortedIndex[j] = sortedIndex[k];
                        sortedIndex[k] = exchange;
                        // data0 keeps the smallest depth found so far for slot j.
                        data0 = data1;
                    }
                }
            }
        }

        for (int j = 0; j < count; j++) {
            AnimationFrame data = thisData.get(sortedIndex[j]);
            if (null == data) {
                continue;
            }
            Sprite sp = spriteList.get(j);
            TextureInfo texInfo = TextureUtil.getInstance().getTextureInfo(data.picPath);
            // 纹理填充
            sp.setTexture(texInfo);
            // 尺寸信息更新
            if (data.width >= 0 && data.height >= 0) {
                sp.setSize(data.width, data.height);
            } else if (texInfo != null ){
                sp.setSize(sp.texture.width, sp.texture.height);
            } else {
                sp.setSize(1, 1);
            }
            // 其它信息
            sp.zIndex = data.depth;
            sp.setPosition(data.posX, data.posY);
            sp.setZoom(data.zoomX, data.zoomY);
            sp.setOpacity(data.opacity);
            sp.setRotate(data.rotate, -1, -1);
            sp.setMirrorType(data.mirrorType);
            // 帧切换后贴图不同，变换信息需强制重新刷新
            sp.forceRefreshFBO();
            sp.update();
        }
    }

    @Override
    public void clearTextureInfo() {
        // Textures are freed by path, then the sprites are stripped of them and destroyed before
        // the parent clears its own texture.
        if (null != textureList) {
            TextureUtil.getInstance().deleteTexture(textureList);
            textureList.clear();
        }
        if (null != spriteList) {
            for (int i = 0; i < spriteList.size(); i++) {
                spriteList.get(i).setTexture(null);
                spriteList.get(i).destroy();
            }
            spriteList.clear();
        }
        super.clearTextureInfo();
    }

    @Override
    public void destroy() {
        super.destroy();
        sortedIndex = null;
        // frameInfo is the list passed to loadFrameData, not a copy, so this also empties the
        // caller's lists.
        if (null != frameInfo) {
            for (int i = 0; i < frameInfo.size(); i++) {
                if (null != frameInfo.get(i)) { frameInfo.get(i).clear(); }
            }
            frameInfo.clear();
        }
    }

    @Override
    public void draw() {
        if (!loadFinish) { return; }
        if (!isVisible()) { return; }
        if (opacity <= 0) { return; }
        if (null == texture) { return; }
        // 将当前帧上所有精灵通过FBO绘制至该目标贴图
        drawFBOContent();
        // Draws the composed texture as this object.
        super.draw();
    }

    // 载入动画,bAutoRun-是否自动运行
    public void loadFrameData(List<List<AnimationFrame>> fdata, boolean bAutoRun) {
        frameInfo = fdata;
        autoRun = bAutoRun;
        // A null list gives a frame count of 0.
        animFrameCount = frameInfo == null ? 0 : frameInfo.size();
        if (autoRun) {
            animState = AnimState.run;
        }
        initURLList();
    }

    public void pauseAnim() {
        animState = AnimState.pause;
    }

    /**
     * 0 is once, 1 is loop, 2 is round, and any other value falls back to once.
     */
    public void setAnimType(int type) {
        switch (type) {
            case 0 : this.animType = AnimType.once;
                break;
            case 1 : this.animType = AnimType.loop;
                break;
            case 2 : this.animType = AnimType.round;
                break;
            default:
                this.animType = AnimType.once;
        }
    }

    @Override
    public void setMirrorType(int type) {
        // 内部经FBO合成，需调转镜像
        super.setMirrorType((type + 2) % 4);
        this.mirrorType = type;
    }


    public void startAnim() {
        // Continues from the current frame; replaying a finished once animation needs stopAnim,
        // then an update to rewind, then startAnim.
        animState = AnimState.run;
    }

    // 停止播放，帧索引调回第0帧
    public void stopAnim() {
        // Only records the state; the index goes back to 0 on the next update.
        animState = AnimState.stop;
    }

    @Override
    public void update() {
        // The parent update runs on every call, even before loading finishes or while hidden.
        super.update();
        if (!loadFinish) { return; }
        if (!isVisible()) { return; }
        if (opacity <= 0) { return; }
        if (null == texture) { return; }

        if (animState == AnimState.stop && currentFrameIndex != 0) {
            currentFrameIndex = 0;
        } else if (animState == AnimState.run) {
            // 刷新每帧的精灵信息内容，而后在draw中进行FBO渲染
            updateFrameIndex();
        }
        // Runs in every state, but does nothing unless the frame index changed since the last
        // call.
        updateSprite();
    }
}
