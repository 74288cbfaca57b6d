/*
 * Hosts MyRender on a GLES 2 GLSurfaceView and forwards touch events to TouchObject for the render
 * thread. pause and resume coordinate sleep and wake with the render thread through
 * GlobalData.interruptStatus, which MyRender.checkInterrupt handles. setFPS switches to on-demand
 * rendering driven by a Timer, and surface callbacks call pause and resume.
 */
package com.engine.openglesengine.main;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.eclipsesource.v8.V8Function;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.base.InnerCallback;
import com.engine.openglesengine.event.TouchObject;

import java.util.Timer;
import java.util.TimerTask;

public class MySurfaceView extends GLSurfaceView {
    private MyRender render;
    /**
     * The mode to restore on resume; setFPS changes it to on-demand.
     */
    private int renderMode;
    /**
     * False while paused; it stops a second pause and keeps the FPS timer from requesting frames.
     */
    private boolean needRequest;

    public V8Function createV8Function(InnerCallback cb) {
        return render.createV8Function(cb);
    }

    public void executeJS(String s) {
        this.render.executeJS(s);
    }

    public MySurfaceView(Activity context, GameInit gameInit) {
        super(context);
        setEGLContextClientVersion(2);
        this.render = new MyRender(gameInit);
        setRenderer(render);
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);

        GlobalData.context = context;
        // The display refresh rate is truncated, e.g. 59.94 gives 59.
        GlobalData.FPS = (int) context.getWindowManager().getDefaultDisplay().getRefreshRate();

        GlobalData.view = this;
        this.needRequest = true;
        this.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        setRenderMode(this.renderMode);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return TouchObject.getInstance().AddTouch(event);
    }

    // interruptStatus: 0 = not interrupted, 1 = sleep, 2 = wake
    public void pause() {
        // Sets the status to sleep and forces one frame so the render thread can call the script,
        // release the V8 lock and raise interruptFrameCount. The caller then polls every 10 ms
        // until the status returns to normal or 3500 ms pass.
        if (!GlobalData.stopEngine && this.needRequest && GlobalData.interruptStatus == GlobalData.INTERRUPT_STATUS_NORMAL) {
            this.needRequest = false;
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            GlobalData.interruptStatus = GlobalData.INTERRUPT_STATUS_INTERRUPT;
            //重置睡眠计数
            render.interruptFrameCount = 0;
            //唤醒宣染线程
            requestRender();
            //等待宣染线程被按时唤醒，最迟3.5秒
            long cur = System.currentTimeMillis();
            while (GlobalData.interruptStatus != GlobalData.INTERRUPT_STATUS_NORMAL && System.currentTimeMillis() - cur < 3500) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
        }
    }

    public void resume() {
        // Only runs from the normal state. The RESUME status makes the next frame take back the V8
        // lock and call the script with false; resetting the count lets onDrawFrame reach
        // checkInterrupt again.
        if (!GlobalData.stopEngine && GlobalData.interruptStatus == GlobalData.INTERRUPT_STATUS_NORMAL) {
            GlobalData.interruptStatus = GlobalData.INTERRUPT_STATUS_RESUME;
            setRenderMode(this.renderMode);
            this.needRequest = true;
            //重置睡眠计数
            render.interruptFrameCount = 0;
        }
    }

    private Timer timer;

    /**
     * Changes under 5 fps from the current value are ignored; e.g. 60 to 30 switches to on-demand
     * rendering with a request every 1000/30 = 33 ms. Any earlier timer is replaced.
     */
    public void setFPS(final int fps) {
        if (Math.abs(GlobalData.FPS - fps) < 5)
            return;

        GlobalData.FPS = fps;
        this.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY;
        setRenderMode(this.renderMode);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!needRequest)
                    return;
                requestRender();
            }
        }, 0, 1000 / fps);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Cancels the FPS timer and still asks for one more frame, which onDrawFrame needs to run
        // its stopEngine release path.
        requestRender();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        resume();

        // The screen size is set only while it is still unknown (zero).
        if (GlobalData.screenWidth == 0 || GlobalData.screenHeight == 0) {
            GlobalData.initScreenSize(getWidth(), getHeight());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // pause runs before super so the render thread is still alive to process the sleep frame.
        pause();
        super.surfaceDestroyed(holder);
    }
}
