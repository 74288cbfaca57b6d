/*
 * Drives a natively managed skeletal animation, identified by spineID, and shows it as a textured
 * display object. load collects the atlas, skeleton and texture files, downloading missing ones
 * first. loadModule then hands the data to the native side, creates page textures and an offscreen
 * framebuffer sized to the skeleton bounds, and replays any animation or skin set earlier. Each
 * update advances the native state by animRate/60, uploads the new vertex data and fires the play
 * callback at animation end; each draw renders all slot records into the framebuffer before the
 * base class draw. Nothing updates or draws until loading finishes.
 */
package com.engine.openglesengine.display;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.eclipsesource.v8.V8Function;
import com.engine.openglesengine.base.EngineCallback;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.base.TextureInfo;
import com.engine.openglesengine.cpluslib.CppTool;
import com.engine.openglesengine.data.SpineConfig;
import com.engine.openglesengine.data.SpineData;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.openglesengine.tool.TextureUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Spine extends DisplayObject {
    /**
     * Native handle created together with the object; a negative value means creation failed, and
     * the constructor logs the native error.
     */
    private int spineID = CppTool.createSpine();
    private SpineData info = null;
    private long lastTime;
    /**
     * 4x4 matrix laid out column-major, with the translation in entries 12 to 14; updateMVP
     * rebuilds it and drawSlot passes it with every record.
     */
    private float[] mvp;

    // 资源是否加载完成
    private boolean loadFinish;
    // 动画是否循环
    private boolean isLoop;
    // 播放模式
    private boolean pause;
    // 数据
    private SpineConfig curData;
    // 纹理图列表
    private TextureInfo[] spineTexture;
    // 动画播放回调
    private V8Function playCB;
    // 初始状态默认true
    private boolean lastStatus;
    // 动画持续时间
    private float animDuration;
    // 当前动画名称
    private String curAnimName;
    // 播放速率
    private float animRate;
    /**
     * Filled by the native side; only index 0, the current animation time, is read here.
     */
    private float[] animTimeInfo;
    // 皮肤信息缓存
    private String[] curSkinInfo;
    // 渲染信息，由底层更新
    private IntBuffer renderInfo;
    // 顶点缓存ID
    private int bufferID;

    public Spine() {
        if (spineID < 0) {
            System.out.println("sal spine: " + CppTool.getError());
        }
        lastTime = 0;
        mvp = new float[16];
        loadFinish = false;
        isLoop = false;
        pause = false;
        curData = new SpineConfig();
        spineTexture = null;
        lastStatus = true;
        animDuration = 0;
        curAnimName = "";
        animRate = 1.0f;
        animTimeInfo = new float[6];
        bufferID = TextureUtil.getInstance().createBuffer();
        // 256 bytes hold 64 ints. Index 1 is passed with the native buffer to bindBufferData, and
        // index 2 is the record count. 7-int records follow from index 3, each with a buffer ID at
        // offset 1 and a texture index at offset 6, which leaves room for 8 records.
        ByteBuffer bb = ByteBuffer.allocateDirect(256);
        bb.order(ByteOrder.nativeOrder());
        renderInfo = bb.asIntBuffer();
    }

    /**
     * Redraws the whole skeleton into the framebuffer on every call. It clears to transparent,
     * draws record i starting at 7*i+3 with the page texture named at its offset 6, then restores
     * framebuffer 0 and the game viewport.
     */
    private void drawSlot() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, getFBOInfo().ID);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        int len = renderInfo.get(2);
        for (int i = 0; i < len; i++) {
            TextureUtil.getInstance().drawSpine(spineTexture[renderInfo.get(i * 7 + 3 + 6)],
                bufferID,
                renderInfo,
                i * 7 + 3,
                mvp);
        }

        // 恢复视口
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(GlobalData.globalOffsetX,
            GlobalData.globalOffsetY,
            (int) (GlobalData.gameWidth * GlobalData.globalZoom),
            (int) (GlobalData.gameHeight * GlobalData.globalZoom));
    }

    // 内部回调
    private void executePlayCB() {
        if (playCB != null) {
            playCB.call(playCB, GlobalData.callBackParamNull);
        }
    }

    /**
     * Runs once all files are local, and fails the load if getResFilePath leaves atlasData or
     * skeletonData null.
     */
    private void loadModule() {
        // 资源文件路径
        FileUtil.getInstance().getResFilePath(curData);
        if (curData.atlasData == null || curData.skeletonData == null) {
            System.out.println("sal spine data is missing");
            failCallback();
            return;
        }
        boolean result = CppTool.loadSpine(spineID,
            curData.atlasData,
            curData.skeletonData,
            curData.isJson);
        // 释放变量
        curData.atlasData = null;
        curData.skeletonData = null;
        // The raw data is dropped before the result is checked, so it is released on failure too.
        if (!result) {
            System.out.println("sal spine: " + CppTool.getError());
            failCallback();
            return;
        }
        info = CppTool.getSpineInfo(spineID);
        width = (int) (info.width - info.x);
        height = (int) (info.height - info.y);
        // 纹理图
        if (spineTexture != null) {
            for (int i = 0; i < spineTexture.length; i++) {
                TextureUtil.getInstance().deleteTexture(spineTexture[i]);
            }
        }
        spineTexture = new TextureInfo[curData.textureURL.length];
        Bitmap bitmap;
        int textureID;
        for (int i = 0; i < curData.textureURL.length; i++) {
            // 获取纹理图数据
            bitmap = FileUtil.getInstance().getBitmap(curData.textureURL[i], false, false);
            // 创建纹理
            spineTexture[i] = TextureInfo.createTextureInfo(bitmap, true);
        }
        // 动画对象
        boolean hasFbo = false;
        TextureInfo fboInfo = getFBOInfo();
        if (fboInfo != null) {
            // An existing framebuffer is kept only if it is at least as large as the new bounds;
            // otherwise it is cleared, and a texture and framebuffer of the exact size are
            // created.
            if (fboInfo.width < width || fboInfo.height < height) {
                clearFBOInfo();
            } else {
                hasFbo = true;
            }
        }
        if (!hasFbo) {
            textureID = TextureUtil.getInstance().createTexture();
            texture = TextureInfo.createTextureInfo(textureID, width, height);
            createFBOInfo(textureID, width, height);
        }
        updateMVP();
        // Reapplies the stored mirror mode so the overridden setMirrorType's shift also covers the
        // new setup.
        setMirrorType(mirrorType);
        forceRefreshVertex();
        // 更新最后一次的时间
        lastTime = System.currentTimeMillis();
        // 资源加载完成标记
        loadFinish = true;
        // 播放默认动画
        if (curAnimName.length() > 0) {
            setAnimationByName(curAnimName, isLoop);
        }
        // 替换默认皮肤
        if (curSkinInfo != null) {
            setSkin(curSkinInfo);
        }
        if (texture == null || spineTexture == null) {
            failCallback();
        } else {
            successCallback();
        }
    }

    // 更新mvp矩阵
    private void updateMVP() {
        if (info == null) {
            return;
        }
        float sx = 2.0f / width;
        float sy = 2.0f / height;
        float tx = 0;
        float ty = (-info.y * sy - (height + info.y * 2) * sy) / 2;
        mvp[0] = sx;
        mvp[1] = 0;
        mvp[2] = 0;
        mvp[3] = 0;
        mvp[4] = 0;
        mvp[5] = sy;
        mvp[6] = 0;
        mvp[7] = 0;
        mvp[8] = 0;
        mvp[9] = 0;
        mvp[10] = 1;
        mvp[11] = 0;
        mvp[12] = tx;
        mvp[13] = ty;
        mvp[14] = -1;
        mvp[15] = 1;
    }

    // 逻辑更新
    private void updateModel() {
        // While paused, neither the native state nor the end check advances.
        if (pause) {
            // 播放不累加
            return;
        }
        long lastTime = System.currentTimeMillis();
        // The step is fixed per update rather than measured from the clock: rate 1 gives 1/60 and
        // rate 2 gives 1/30.
        float delta = animRate / 60f;
        int state = CppTool.updateSpine(spineID, renderInfo, delta);
        // State 1 means new render data, which is uploaded to bufferID; -1 logs the native error,
        // and any other value leaves the buffer as it is.
        if (state == 1) {
            // 更新缓存
            TextureUtil.getInstance().bindBufferData(bufferID, CppTool.getBuffer(), renderInfo.get(1), 0);
        } else if (state == -1) {
            System.out.println("sal spine: update error: " + CppTool.getError());
        }
        this.lastTime = lastTime;

        if (curAnimName != null && curAnimName.length() > 0) {
            // 检测动画是否播放完毕：0-当前时间
            CppTool.getAnimCurTime(spineID, animTimeInfo);
            // 增加偏移度，提前返回动画播放结束，默认返回循环动画
            if (!lastStatus && animTimeInfo[0] + delta >= animDuration) {
                lastStatus = !isLoop;
                executePlayCB();
            }
        }
    }

    @Override
    public void destroy() {
        // Frees the page textures, the native instance, the shared buffer and each record's buffer
        // from offset 1. The record buffers must be read before renderInfo is dropped, and the
        // play callback is closed last.
        super.destroy();
        if (spineTexture != null) {
            for (int i = 0; i < spineTexture.length; i++) {
                TextureUtil.getInstance().deleteTexture(spineTexture[i]);
            }
        }
        CppTool.deleteSpine(spineID);
        info = null;
        animTimeInfo = null;
        TextureUtil.getInstance().deleteBuffer(bufferID);
        int len = renderInfo.get(2);
        for (int i = 0; i < len; i++) {
            TextureUtil.getInstance().deleteBuffer(renderInfo.get(i * 7 + 3 + 1));
        }
        renderInfo = null;
        if (playCB != null) {
            playCB.close();
            playCB = null;
        }
    }

    @Override
    public void draw() {
        if (!loadFinish) {
            return;
        }
        // Renders the slots into the framebuffer before the base class draw runs.
        drawSlot();
        super.draw();
    }

    /**
     * 获取spine实例信息
     */
    public SpineData getInfo() {
        return info;
    }

    /**
     * 加载资源
     *
     * @param data 资源数据：wj、jpg等格式文件数据
     */
    public void load(SpineConfig data) {
        // Returns without any change when a required URL or the texture list is missing.
        if (data.textureURL == null
            || data.atlasURL == null
            || data.atlasURL.length() <= 0
            || data.skeletonURL == null
            || data.skeletonURL.length() <= 0) {
            // 无资源
            return;
        }
        // If the atlas and skeleton URLs match the current config, nothing reloads, even when the
        // texture URLs differ.
        if (data.atlasURL.equals(curData.atlasURL)
            && data.skeletonURL.equals(curData.skeletonURL)) {
            return;
        }
        // Clearing info makes animation and skin calls made during a download be cached rather
        // than sent to the native side.
        info = null;
        curData = data;
        // 待加载资源列表
        List<String> loadList = new ArrayList<>();
        // 下载资源
        if (!FileUtil.getInstance().checkResDownloaded(data.atlasURL)) {
            loadList.add(data.atlasURL);
        }
        if (!FileUtil.getInstance().checkResDownloaded(data.skeletonURL)) {
            loadList.add(data.skeletonURL);
        }
        for (int i = 0; i < data.textureURL.length; i++) {
            if (!FileUtil.getInstance().checkResDownloaded(data.textureURL[i])) {
                loadList.add(data.textureURL[i]);
            }
        }
        if (loadList.size() > 0) {
            String[] resList = new String[loadList.size()];
            for (int i = 0; i < loadList.size(); i++) {
                resList[i] = loadList.get(i);
            }
            GlobalData.downloadRes(resList, new EngineCallback(new InnerCallback() {
                @Override
                public void callback(JSONArray dataList) {
                    // The download finishes asynchronously, so an object destroyed in the meantime
                    // skips loading.
                    if (Spine.this.isDestroyed) {
                        return;
                    }
                    // A missing first result counts as success because optDouble defaults to 1.0;
                    // any other value leaves the object unloaded with no success or fail callback.
                    double res = dataList.optDouble(0, 1.0);
                    if (res == 1.0) {
                        loadModule();
                    }
                }
            }), 1);
        } else {
            loadModule();
        }
    }

    /**
     * 设置动画
     *
     * @param animName 动画名称
     * @param isLoop   是否循环
     */
    public void setAnimationByName(String animName, boolean isLoop) {
        // The name and loop flag are stored even before loading, so loadModule can replay them.
        this.curAnimName = animName;
        this.isLoop = isLoop;
        if (info == null || curAnimName.length() <= 0) {
            return;
        }
        // Arms the end-of-animation check in updateModel.
        lastStatus = false;
        animDuration = CppTool.setAnimationByName(spineID, animName, isLoop);
        // A non-positive duration clears the name, so updateModel stops checking for the end.
        if (animDuration <= 0) {
            // 未找到动画
            this.curAnimName = "";
        }
    }

    /**
     * 在一次逻辑更新时增加的累加值 默认为1
     * amountTime += rate / 60
     *
     * @param rate 修改动画播放速度，默认为1
     */
    public void setAnimationRate(float rate) {
        animRate = rate;
    }

    @Override
    public void setMirrorType(int mode) {
        // 考虑翻转切换至当前坐标系一致处理
        super.setMirrorType((mode + 2) % 4);
        // 恢复初始值
        mirrorType = mode;
    }

    /**
     * 播放结束回调
     */
    public void setPlayCallback(final V8Function cb) {
        // A replaced callback is closed here; the last one is closed in destroy.
        if (playCB != null && playCB != cb) {
            playCB.close();
        }
        playCB = cb;
    }

    /**
     * @param pause 播放模式，true-暂停播放 false-继续播放
     */
    public void setPlayMode(boolean pause) {
        this.pause = pause;
    }

    /**
     * 切换皮肤名称数组，按数组顺序依次切换
     *
     * @param skins 名字数组
     */
    public void setSkin(String[] skins) {
        // Cached so loadModule can apply it after a later load.
        curSkinInfo = skins;
        if (info == null) {
            return;
        }
        CppTool.setSkin(spineID, skins);
    }

    @Override
    public void update() {
        // Nothing runs before loading finishes, including the base update.
        if (!loadFinish) {
            return;
        }
        super.update();
        updateModel();
    }
}
