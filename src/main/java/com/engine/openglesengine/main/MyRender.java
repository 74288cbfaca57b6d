/*
 * Runs the engine's per-frame loop on the GL thread and owns the V8 runtime that scripts execute
 * in. onSurfaceCreated tears down any previous runtime and textures, then creates a fresh runtime
 * and calls GameInit. Each onDrawFrame first handles stop and sleep/wake transitions. It then
 * drains the GlobalData queues (touch, action callbacks, destroy list, timers, fonts, network,
 * activity, audio and save callbacks), updates and draws the element tree, and refreshes textures.
 * When debug is on, the time spent in each stage is added to debugInfo and shown once a second in
 * a red TextField overlay.
 */
package com.engine.openglesengine.main;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.engine.openglesengine.base.CallbackObj;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.display.BaseObject;
import com.engine.openglesengine.display.TextField;
import com.engine.openglesengine.event.TouchObject;
import com.engine.openglesengine.font.Font;
import com.engine.openglesengine.media.Audio;
import com.engine.openglesengine.network.DownloadTask;
import com.engine.openglesengine.network.NetworkTask;
import com.engine.openglesengine.network.ResManager;
import com.engine.openglesengine.tool.AssetsUtils;
import com.engine.openglesengine.tool.FileUtil;
import com.engine.openglesengine.tool.JSTimer;
import com.engine.openglesengine.tool.SaveFileTask;
import com.engine.openglesengine.tool.TextureUtil;
import com.engine.sal.SALInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRender implements GLSurfaceView.Renderer {

    /**
     * Timestamp of the last debug checkpoint. It is 0 before the first timed frame, so that
     * frame's swap-buffer slot gets 0 instead of a huge interval.
     */
    private long frameStart;

    private GameInit gameInit;

    /**
     * Replaced on every onSurfaceCreated and set to null once the stop path has released it.
     */
    private V8 jsRuntime;

    /**
     * Counts the times the render thread has given up the V8 lock for sleep; while it is above
     * zero, onDrawFrame returns without touching V8. MySurfaceView resets it to 0 in pause and
     * resume.
     */
    public int interruptFrameCount;

    // interruptStatus: 0 = not interrupted, 1 = sleep, 2 = wake
    private boolean checkInterrupt() {
        // A normal status returns false so the frame continues; any other status uses up the whole
        // frame for the transition and returns true.
        if (GlobalData.interruptStatus == GlobalData.INTERRUPT_STATUS_NORMAL)
            return false;

        //当是唤醒状态时，获取v8锁
        if (GlobalData.interruptStatus == GlobalData.INTERRUPT_STATUS_RESUME) {
            // The lock must be held again before the JS interrupt callback below is called on this
            // thread.
            jsRuntime.getLocker().acquire();
        }

        V8Function callback = GlobalData.interruptObj;
        if (callback != null) {
            // The single argument is true when going to sleep and false when waking.
            V8Array args = new V8Array(jsRuntime).push(GlobalData.interruptStatus == GlobalData.INTERRUPT_STATUS_INTERRUPT);
            callback.call(callback, args);
            args.close();
        }

        //当前是宣染线程中断状态，释放v8锁
        if (GlobalData.interruptStatus == GlobalData.INTERRUPT_STATUS_INTERRUPT) {
            jsRuntime.getLocker().release();
            // Once this is above zero, onDrawFrame skips every later frame until
            // MySurfaceView.resume resets it.
            interruptFrameCount++;
        }
        // Returning to normal is also what ends the polling loop in MySurfaceView.pause.
        GlobalData.interruptStatus = GlobalData.INTERRUPT_STATUS_NORMAL;
        return true;
    }

    private void closeDebug() {
        if (fpsTimer != null) {
            fpsTimer.cancel();
            fpsTimer = null;
        }
        if (info != null) {
            info.destroy();
            info = null;
        }
    }

    /**
     * Passes each queued element to destroyElement and empties the queue; it runs before
     * globalUpdate, so removals take effect before this frame's update and draw.
     */
    private void destroyObject() {
        if (GlobalData.objDestroyList == null || GlobalData.objDestroyList.size() <= 0)
            return;

        BaseObject obj;
        for (int i = 0; i < GlobalData.objDestroyList.size(); i++) {
            obj = GlobalData.objDestroyList.get(i);
            GlobalData.eg.destroyElement(obj);
        }

        GlobalData.objDestroyList.clear();
    }

    /**
     * Clears and draws only when eg.needRefresh() is true. The viewport is the game size scaled by
     * globalZoom at the global offset, e.g. a 720x1280 game at zoom 1.5 gives a 1080x1920
     * viewport.
     */
    private void globalDraw() {
        if (GlobalData.eg.needRefresh()) {
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // Rendering a frame
            GLES20.glViewport(GlobalData.globalOffsetX, GlobalData.globalOffsetY, (int) (GlobalData.gameWidth * GlobalData.globalZoom), (int) (GlobalData.gameHeight * GlobalData.globalZoom));
            GlobalData.eg.draw();
        }
    }

    /**
     * The script's arguments are ignored, the InnerCallback receives null, and null is returned to
     * the script; jsRuntime must already exist, so call this only after onSurfaceCreated.
     */
    public V8Function createV8Function(final InnerCallback cb) {
        return new V8Function(jsRuntime, new JavaCallback() {
            @Override
            public Object invoke(V8Object v8Object, V8Array v8Array) {
                cb.callback(null);
                return null;
            }
        });
    }

    /**
     * Order matters: timers, then fonts, then network tasks, then the element tree update.
     */
    private void globalUpdate() {
        updateTimer();
        updateFont();
        updateResDown();
        GlobalData.eg.update();
    }

    /**
     * Reused each frame and cleared at the start of updateTimer.
     */
    private List<JSTimer> timerToDestroy;

    private TextField info;
    private boolean curDebug;
    private boolean needResetDebug;
    /**
     * Fifteen slots that map to placeholders %1..%15 in debugTxt; slot 0 counts frames, and most
     * others add up milliseconds per stage. All are zeroed each time the text is rebuilt.
     */
    private int[] debugInfo;
    private Timer fpsTimer;
    private String debugTxt;

    /**
     * The Timer thread only raises needResetDebug every 1000 ms, first at once; the text itself is
     * rebuilt on the render thread in updateDebug.
     */
    private void openDebug() {
        info = new TextField(false, false);
        info.setTextFontSize(24);
        info.setTextColor(Color.RED);
        info.setPosition(50, 50);

        fpsTimer = new Timer();
        fpsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                needResetDebug = true;
            }
        }, 0, 1000);
    }

    /**
     * The size is read on every iteration, so objects added while callbacks run are also executed
     * this frame before the list is cleared.
     */
    private void updateActionCallback() {
        if (GlobalData.objActionCBList == null || GlobalData.objActionCBList.size() <= 0)
            return;

        BaseObject obj;
        for (int i = 0; i < GlobalData.objActionCBList.size(); i++) {
            obj = GlobalData.objActionCBList.get(i);
            obj.executeActionCallback();
        }

        GlobalData.objActionCBList.clear();
    }

    /**
     * The size is taken once, so callbacks queued during execution wait for the next frame;
     * entries are taken from the head in FIFO order and destroyed after running.
     */
    private void updateActivityCallback() {
        if (GlobalData.commonCBList == null) return;

        CallbackObj callback;
        int size = GlobalData.commonCBList.size();
        for (int i = 0; i < size; i++) {
            callback = GlobalData.commonCBList.remove(0);
            callback.execute();
            callback.destroy();
        }
    }

    /**
     * Collects the finished Audio objects first and removes them all from the list before any
     * completion callback runs, so the callbacks never run while the list is being walked;
     * unfinished ones stay for later frames.
     */
    private void updateAudioCallback() {
        if (GlobalData.audioCBList == null || GlobalData.audioCBList.size() <= 0)
            return;

        Audio tmp;
        List<Audio> list = null;
        for (int i = 0; i < GlobalData.audioCBList.size(); i++) {
            tmp = GlobalData.audioCBList.get(i);
            if (!tmp.isFinish()) {
                continue;
            }

            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(tmp);
        }

        if (list == null)
            return;

        for (int i = 0; i < list.size(); i++) {
            tmp = list.get(i);
            GlobalData.audioCBList.remove(tmp);
        }

        for (int i = 0; i < list.size(); i++) {
            tmp = list.get(i);
            tmp.executeCompleteCB();
        }
    }

    /**
     * Opens or closes the overlay only when GlobalData.showDebug differs from curDebug, then
     * redraws the overlay each frame while it exists.
     */
    private void updateDebug() {
        if (GlobalData.showDebug == true && curDebug == false) {
            curDebug = true;
            openDebug();
        } else if (GlobalData.showDebug == false && curDebug == true) {
            curDebug = false;
            closeDebug();
        }

        if (info == null)
            return;

        if (needResetDebug) {
            needResetDebug = false;
            String txt = debugTxt;
            // Placeholders are replaced from %15 down to %1; doing %1 first would also match the
            // start of "%10", turning it into the FPS value followed by "0". The last slot shows
            // texture count and memory in MB (>>20, e.g. 3145728 bytes gives 3).
            for (int i = debugInfo.length - 1; i >= 0; i--) {
                if (i == debugInfo.length - 1) {
                    txt = txt.replaceAll("%" + (i + 1), "" + TextureUtil.getInstance().getTotalTextureCount() + " , " + (TextureUtil.getInstance().getTotalTextureMemory() >> 20));
                } else {
                    txt = txt.replaceAll("%" + (i + 1), "" + debugInfo[i]);
                }
                debugInfo[i] = 0;
            }

            info.setShowText(txt);
        }

        info.update();
        info.draw();
    }

    /**
     * Updates every font, then removes those whose load has finished; the index advances only when
     * nothing was removed, so no entry is skipped after a shift.
     */
    private void updateFont() {
        if (GlobalData.fontList == null)
            return;

        int fontSize = GlobalData.fontList.size();
        if (fontSize <= 0)
            return;

        Font font;
        for (int i = 0; i < fontSize; i++) {
            font = GlobalData.fontList.get(i);
            if (font != null) {
                font.update();
            }
        }

        for (int i = 0; i < GlobalData.fontList.size(); ) {
            font = GlobalData.fontList.get(i);
            if (font.isLoadFinish()) {
                GlobalData.fontList.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Every task gets executeCallback each frame. At most 5 unfinished DownloadTasks, earliest in
     * the list first, get execute() per frame. Finished tasks are removed by index afterwards.
     */
    private void updateResDown() {
        int size = GlobalData.networkList.size();
        if (size <= 0)
            return;

        int downCount = 0;
        List<Integer> finishList = new ArrayList<>();
        NetworkTask task;
        for (int i = 0; i < size; i++) {
            task = GlobalData.networkList.get(i);
            task.executeCallback();
            if (task.finish()) {
                finishList.add(i);
                continue;
            }

            if (task instanceof DownloadTask) {
                //同时下载最高数量
                final int MAX_DOWNLOAD_COUNT = 5;
                if (downCount < MAX_DOWNLOAD_COUNT) {
                    task.execute();
                    downCount++;
                }
            }
        }

        for (int i = finishList.size() - 1; i >= 0; i--) {
            // Removing from the highest index down keeps earlier indices valid, e.g. finished at 1
            // and 3 removes 3 then 1; intValue() selects remove(int) rather than remove(Object).
            GlobalData.networkList.remove(finishList.get(i).intValue());
        }
    }

    /**
     * Does nothing unless enableSaveThread is set; otherwise it uses the same collect, remove,
     * then call order as updateAudioCallback.
     */
    private void updateSaveCallback() {
        if (!GlobalData.enableSaveThread) return;

        if (GlobalData.saveCBList == null || GlobalData.saveCBList.size() <= 0)
            return;

        SaveFileTask tmp;
        List<SaveFileTask> list = null;
        for (int i = 0; i < GlobalData.saveCBList.size(); i++) {
            tmp = GlobalData.saveCBList.get(i);
            if (!tmp.finish()) {
                continue;
            }

            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(tmp);
        }

        if (list == null)
            return;

        for (int i = 0; i < list.size(); i++) {
            tmp = list.get(i);
            GlobalData.saveCBList.remove(tmp);
        }

        for (int i = 0; i < list.size(); i++) {
            tmp = list.get(i);
            tmp.executeCallBack();
        }
    }

    /**
     * Timers already in the destroy list are skipped without update. The size is captured first,
     * so timers added during this pass are not visited until the next frame.
     */
    private void updateTimer() {
        int size = GlobalData.timerList.size();
        if (size <= 0)
            return;

        timerToDestroy.clear();
        JSTimer timer;
        for (int i = 0; i < size; i++) {
            timer = GlobalData.timerList.get(i);
            if (GlobalData.timerDestroyList.contains(timer)) {
                timerToDestroy.add(timer);
                continue;
            }

            timer.update();

            if (timer.finish()) {
                timerToDestroy.add(timer);
            }
        }

        // A second pass catches timers put on the destroy list by the update calls of the first
        // pass, including timers that pass had already updated.
        for (int i = 0; i < size; i++) {
            timer = GlobalData.timerList.get(i);
            if (GlobalData.timerDestroyList.contains(timer) && !timerToDestroy.contains(timer)) {
                timerToDestroy.add(timer);
            }
        }

        for (int i = 0; i < timerToDestroy.size(); i++) {
            timer = timerToDestroy.get(i);
            timer.destroy();
            GlobalData.timerList.remove(timer);
        }

        GlobalData.timerDestroyList.clear();
    }

    /**
     * Runs on the calling thread and needs jsRuntime to be non-null.
     */
    public void executeJS(String s) {
        jsRuntime.executeVoidScript(s);
    }

    public MyRender(GameInit gameInit) {
        this.gameInit = gameInit;
        this.frameStart = 0;
        this.interruptFrameCount = 0;
        this.timerToDestroy = new ArrayList<>();
        this.curDebug = false;
        this.needResetDebug = false;
        this.debugInfo = new int[15];
        // Its fifteen placeholders match the fifteen debugInfo slots.
        this.debugTxt = "FPS: %1\nswap buffer: %2\nexit: %3\ninterrupt: %4\ntouch: %5\naction call back: %6\nglobal update: %7\nglobal draw: %8\njs main loop: %9\ndestroy obj: %10\naudio call back: %11\nsave call back: %12\nupdate texture: %13\nupdate debug: %14\ntexture memory size: %15";
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The render thread is asleep and has released the V8 lock, so nothing may run.
        if (interruptFrameCount > 0) return;

        if (curDebug) {
            debugInfo[0]++;
            // Slot 1 records the gap between the end of the previous frame and the start of this
            // one.
            debugInfo[1] += frameStart == 0 ? 0 : System.currentTimeMillis() - frameStart;
            frameStart = System.currentTimeMillis();
        }

        if (GlobalData.stopEngine) {
            // Release happens once; later frames see resourceReleased and return at once. Passing
            // true to interruptObj lets the script loop exit before the runtime is terminated.
            if (!GlobalData.resourceReleased) {
                //先唤醒前端js宣染循环函数，让主动退出宣染循环。
                if (jsRuntime != null && GlobalData.interruptObj != null) {
                    V8Array args = new V8Array(jsRuntime).push(true);
                    GlobalData.interruptObj.call(GlobalData.interruptObj, args);
                    args.close();
                }

                GlobalData.clearAllTask();
                releaseTexture();
                SALInterface.getInstance().destroy();
                AssetsUtils.getInstance().destroy();

                if (jsRuntime != null) {
                    jsRuntime.terminateExecution();
                    jsRuntime.release(false);
                    jsRuntime = null;
                }
                System.gc();
                GlobalData.resourceReleased = true;
            }
            return;
        }

        if (curDebug) {
            debugInfo[2] += System.currentTimeMillis() - frameStart;
            frameStart = System.currentTimeMillis();
        }

        // Any Throwable from a stage is reported through SAL and ends this frame; the next frame
        // starts again from the top.
        try {
            if (checkInterrupt()) {
                return;
            }

            // Cleared every frame before touch processing.
            GlobalData.hasButtonActive = false;
            if (curDebug) {
                debugInfo[3] += System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            }

            TouchObject.getInstance().UpdateTouch();
            if (curDebug) {
                debugInfo[4] += System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            }

            updateActionCallback();
            if (curDebug) {
                debugInfo[5] += System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            }

            // The debug slots follow placeholder order, not call order, so destroy time goes to
            // slot 9 while update and draw use 6 and 7.
            destroyObject();
            if (curDebug) {
                debugInfo[9] += System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            }

            globalUpdate();
            if (curDebug) {
                debugInfo[6] += System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            }

            globalDraw();
            if (curDebug) {
                debugInfo[7] += System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            }

            GlobalData.globalUpdate();
            updateActivityCallback();
            if (curDebug) {
                debugInfo[8] += System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            }

            updateAudioCallback();
            if (curDebug) {
                debugInfo[10] += System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            }

            updateSaveCallback();
            if (curDebug) {
                debugInfo[11] += System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            }

            TextureUtil.getInstance().updateTexture();
            if (curDebug) {
                debugInfo[12] += System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            }

            updateDebug();
            if (curDebug) {
                debugInfo[13] += System.currentTimeMillis() - frameStart;
                frameStart = System.currentTimeMillis();
            }

            if(curDebug) {
                // This slot is overwritten with the element count each frame instead of being
                // summed.
                debugInfo[14] = GlobalData.eg.getTotalElementCount();
            }
        } catch (Throwable e) {
            SALInterface.getInstance().triggerErrorCatch(GlobalData.getErrorInfo(e));
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // GlobalData.resizeScreen runs before the viewport call, which uses the offsets and zoom
        // it sets.
        GlobalData.resizeScreen(width, height);
        // Adapt the rendering view size
        GLES20.glViewport(GlobalData.globalOffsetX, GlobalData.globalOffsetY, (int) (GlobalData.gameWidth * GlobalData.globalZoom), (int) (GlobalData.gameHeight * GlobalData.globalZoom));
    }

    /**
     * A new surface means a new GL context, so textures and queued tasks are dropped and the old
     * runtime is destroyed. Its locker is acquired by this thread before it is terminated and
     * released. Stop flags are reset, and gameInit.init runs last, after SAL, assets, textures and
     * ResManager are ready.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            GlobalData.clearAllTask();
            releaseTexture();
            if (jsRuntime != null) {
                SALInterface.getInstance().destroy();
                jsRuntime.getLocker().acquire();
                jsRuntime.terminateExecution();
                jsRuntime.release(false);
                jsRuntime = null;
            }
            jsRuntime = V8.createV8Runtime();
            SALInterface.getInstance().init(jsRuntime);
            GlobalData.stopEngine = false;
            GlobalData.resourceReleased = false;
            AssetsUtils.getInstance().destroy();
            TextureUtil.getInstance().init();
            ResManager.getInstance();
            // Set the clear color (red, green, blue, alpha)
            GLES20.glClearColor(0, 0, 0, 0);

            if (gameInit != null) {
                gameInit.init();
            }
        } catch (Throwable e) {
            SALInterface.getInstance().triggerErrorCatch(GlobalData.getErrorInfo(e));
        }
    }

    /**
     * Also closes the debug overlay and clears curDebug, so updateDebug reopens it if showDebug is
     * still set.
     */
    public void releaseTexture() {
        closeDebug();
        curDebug = false;
        GlobalData.eg.releaseTexture();
        TextureUtil.getInstance().release();
        FileUtil.getInstance().release();
    }
}
