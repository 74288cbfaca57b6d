/*
 * Holds the position, size, scale, rotation, opacity, anchor, visibility and touch state of one
 * display node, and animates these values. runAction turns an Action into a move, scale, rotate or
 * fade tween, starts a group's steps together, or stores a sequence whose steps updateAction
 * starts one by one. update(), driven once per frame, advances the sequence and then each tween,
 * stepping by wall-clock time or by frame count depending on GlobalData.baseOnTime. Geometry
 * changes set _needRefreshVertex and, like opacity changes, call forceRefreshFBO, which climbs the
 * parent chain. When every tween has ended and a callback is held, the object is queued in
 * GlobalData.objActionCBList so executeActionCallback can call and close that V8 callback.
 */
package com.engine.openglesengine.display;

import android.graphics.Point;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.engine.openglesengine.base.Action;
import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.data.BaseInfo;
import com.engine.openglesengine.event.TouchEvent;
import com.engine.openglesengine.event.TouchTypeEnum;
import com.engine.openglesengine.tool.ToolsUtil;

import java.util.List;

/**
 * Base node whose screen-space queries compose values from ContainerLogic parents and add offsets
 * from ContainerFBO parents.
 */
public class BaseObject {
    //可被执行触摸事件
    private boolean _enableTouch;
    //触摸是否拦截其下层对象
    private boolean _blockTouch;
    //是否触摸点在Image上
    private boolean _touchOn;
    //是否可见
    private boolean _visible;

    //显示对象唯一id
    public int ID = -1;
    /**
     * Unscaled size set through setSize; hit testing and anchoring multiply it by the effective
     * scale.
     */
    protected int width, height;
    protected float x, y;
    protected float opacity;
    protected float scaleX, scaleY;
    public int zIndex;

    /**
     * The runtime type of the parent decides how coordinates, scale and opacity compose and
     * whether refreshes also trigger redrawChildren.
     */
    public DisplayObject parent = null;
    /**
     * Only ever set to true in this class, by forceRefreshVertex whenever position, size, scale,
     * rotation or anchor changes.
     */
    protected boolean _needRefreshVertex = false;

    /**
     * Anchor as a fraction of width and height; isPointIn shifts the object's left and top edges
     * back by this fraction of the scaled size.
     */
    protected float _anchorX;
    protected float _anchorY;
    /**
     * Whole degrees; the rotation center offsets are fractions of the size, and a value below zero
     * for both means the object's own center.
     */
    protected int angle;
    protected float rotateCenterXOff, rotateCenterYOff;

    //当前移动坐标与角度
    private float curX, curY, curAngle;

    //触摸事件处理回调对象
    private TouchEvent _touchEvent;

    //序列动作列表
    private Action[] _action;
    /**
     * Index of the next sequence step to start; -1 together with a null _action means no sequence
     * is pending.
     */
    private int _curAction;
    //序列动作回调
    private V8Function _actionCallBack;

    /**
     * V8 callbacks set through setCallback; each is closed when replaced by a different function
     * or when the object is destroyed.
     */
    private V8Function success;
    private V8Function fail;


    public BaseObject() {
        clearTouchEvent();

        // Defaults are opacity 1, scale 1, angle 0, rotation center -1 (own center) and zIndex 0.
        resetBaseInfo();
        resetAction();
        _actionCallBack = null;

        resetMoveInfo();
        resetScaleInfo();
        resetRotateInfo();
        resetFadeInfo();

        _anchorY = 0;
        _anchorX = 0;
        _blockTouch = true;

        _enableTouch = true;

        success = null;
        fail = null;
    }

    /**
     * updateAction checks both the null array and the -1 index, so both must be reset together.
     */
    private void resetAction() {
        _curAction = -1;
        _action = null;
    }

    private void resetBaseInfo() {
        height = 0;
        width = 0;
        x = y = 0;

        opacity = 1;
        scaleX = scaleY = 1;
        angle = 0;
        rotateCenterXOff = rotateCenterYOff = -1;

        zIndex = 0;

        // _visible starts false, so this call really changes it to true.
        setVisible(true);
    }

    // - - - - - - - - - - [fade begin]

    private int _fadeDuration;

    /**
     * Dual use: in time mode this holds the start timestamp in ms; in frame mode it holds the
     * count of frames still to run. Zero means the fade has not taken its first step yet.
     */
    private long _fadeStartTime;
    /**
     * In time mode the starting opacity; in frame mode it is overwritten with the per-frame
     * opacity step.
     */
    private float _fadeOriginalOpacity;
    private float _fadeEndOpacity;

    /**
     * Only records the target; the clock or frame count starts on the first update, not at this
     * call, so a fade queued between frames loses no time.
     */
    private void fadeTo(float fadeTo, int duration) {
        resetFadeInfo();

        // Durations of 0 and 1 ms both apply instantly here, whereas moveTo animates any duration
        // of 1 or more.
        if (duration <= 1) {
            //直接透明度渐变到此
            setOpacity(fadeTo);
        } else {
            _fadeDuration = duration;

            _fadeOriginalOpacity = opacity;
            _fadeEndOpacity = fadeTo;
        }
    }

    private void resetFadeInfo() {
        _fadeStartTime = 0;
        _fadeDuration = 0;

        _fadeOriginalOpacity = 0;
        _fadeEndOpacity = 0;
    }

    /**
     * Does nothing unless a fade is pending; GlobalData.baseOnTime is read on each call, so the
     * stepping mode follows the global setting.
     */
    private void updateFade() {
        if (_fadeDuration <= 0) return;

        if (GlobalData.baseOnTime) {
            updateFadeByTime();
        } else {
            updateFadeByFrame();
        }
    }

    /**
     * 按渲染频率处理渐变动作
     * (与帧相关)
     */
    private void updateFadeByFrame() {
        if (_fadeDuration <= 0) return;

        // First call turns ms into frames and a per-frame step: fading 1 to 0 over 500 ms at 60
        // FPS gives 60*500/1000 = 30 frames and a step of -1/30.
        if (_fadeStartTime == 0) {
            _fadeStartTime = GlobalData.FPS * _fadeDuration / 1000;
            _fadeOriginalOpacity = (_fadeEndOpacity - opacity) / _fadeStartTime;
        }

        // Pre-decrement: of the 30 frames above, the first 29 add the step and the 30th writes the
        // exact target, so rounding never leaves the fade short.
        if (0 >= --_fadeStartTime) {
            //渐变结束
            opacity = _fadeEndOpacity;

            resetFadeInfo();
        } else {
            //渐变中
            opacity += _fadeOriginalOpacity;
        }

        // Opacity changes no geometry, so only the FBO chain is refreshed, not the vertices.
        forceRefreshFBO();
    }

    /**
     * 按时间流逝处理渐变动作
     * (与渲染帧无关,按实际时间计算)
     */
    private void updateFadeByTime() {
        if (_fadeDuration <= 0) return;

        if (_fadeStartTime == 0) {
            _fadeStartTime = System.currentTimeMillis();
        }

        // Linear interpolation on elapsed ms: fading 1 to 0 over 500 ms with d = 200 gives 1 + (0
        // - 1) * 200 / 500 = 0.6.
        int d = (int) (System.currentTimeMillis() - _fadeStartTime);

        if (d >= _fadeDuration) {
            //渐变结束
            opacity = _fadeEndOpacity;

            resetFadeInfo();
        } else {
            //渐变中
            opacity = _fadeOriginalOpacity + (_fadeEndOpacity - _fadeOriginalOpacity) * d / _fadeDuration;
        }

        forceRefreshFBO();
    }

    // - - - - - - - - - - [move begin]

    private int _moveDuration;

    /**
     * Same dual use as the fade fields: start time or remaining frames. _moveOriginalX/Y hold the
     * start position in time mode and the per-frame delta in frame mode.
     */
    private long _moveStartTime;
    private int _moveEndX, _moveEndY;
    private float _moveOriginalX, _moveOriginalY;

    /**
     * Targets are whole pixels; any duration below 1 jumps at once through setPosition, which also
     * triggers the vertex refresh.
     */
    private void moveTo(int toX, int toY, int duration) {
        resetMoveInfo();

        if (duration < 1) {
            //直接移动到此
            this.setPosition(toX, toY);
        } else {
            _moveDuration = duration;

            _moveEndX = toX;
            _moveEndY = toY;
            _moveOriginalX = x;
            _moveOriginalY = y;
        }
    }

    private void resetMoveInfo() {
        _moveStartTime = 0;
        _moveDuration = 0;

        _moveOriginalX = _moveEndX = 0;
        _moveOriginalY = _moveEndY = 0;
        // Zeroing curX/curY matters because getMovingPosX/Y return them whenever _moveDuration is
        // above zero.
        curX = curY = 0;
    }

    private void updateMove() {
        if (_moveDuration <= 0) return;

        if (GlobalData.baseOnTime) {
            updateMoveByTime();
        } else {
            updateMoveByFrame();
        }
    }

    private void updateMoveByFrame() {
        if (_moveDuration <= 0) return;

        if (_moveStartTime == 0) {
            // Moving x from 0 to 100 over 1000 ms at 60 FPS gives 60 frames and a step of 100/60,
            // about 1.667 px per frame.
            _moveStartTime = GlobalData.FPS * _moveDuration / 1000;

            float ox =  x;
            float oy =  y;

            _moveOriginalX = (float) (_moveEndX - ox) * 1 / _moveStartTime;
            _moveOriginalY = (float) (_moveEndY - oy) * 1 / _moveStartTime;

            // curX/curY keep the fractional position so sub-pixel steps accumulate; x and y only
            // receive the truncated value (after one step curX is 1.667 but x is 1).
            curX = ox;
            curY = oy;
        }

        if (0 >= --_moveStartTime) {
            //直接移动到此
            x = _moveEndX;
            y = _moveEndY;

            resetMoveInfo();
        } else {
            curX += _moveOriginalX;
            curY += _moveOriginalY;

            x = (int) curX;
            y = (int) curY;
        }

        forceRefreshVertex();
    }

    private void updateMoveByTime() {
        if (_moveDuration <= 0) return;

        if (_moveStartTime == 0) {
            _moveStartTime = System.currentTimeMillis();
        }

        int d = (int) (System.currentTimeMillis() - _moveStartTime);

        if (d >= _moveDuration) {
            x = _moveEndX;
            y = _moveEndY;

            resetMoveInfo();
        } else {
            // Interpolates from the stored start: from 0 to 100 over 1000 ms with d = 250 gives
            // 25, truncated into x.
            curX = _moveOriginalX + (_moveEndX - _moveOriginalX) * d * 1 / _moveDuration;
            curY = _moveOriginalY + (_moveEndY - _moveOriginalY) * d * 1 / _moveDuration;
            x = (int) curX;
            y = (int) curY;
        }

        forceRefreshVertex();
    }

    // ----- rotate begin -----

    private int _rotateDuration;

    /**
     * Same dual use as the move fields. _rotateOriginAngle is the start angle in time mode and the
     * per-frame degree step in frame mode.
     */
    private long _rotateStartTime;
    private float _rotateEndAngle;
    private float _rotateOriginAngle;

    private boolean _rotateLoop;

    /**
     * xOff and yOff become the rotation center fractions for the whole tween; a short duration
     * applies angle and center at once through setRotate.
     */
    private void rotateTo(int toAngle, int duration, float xOff, float yOff, boolean loop) {
        resetRotateInfo();

        if (duration <= 1) {
            //直接旋转到
            this.setRotate(toAngle, xOff, yOff);
        } else {
            _rotateDuration = duration;

            _rotateEndAngle = toAngle;
            _rotateOriginAngle = angle;

            rotateCenterXOff = xOff;
            rotateCenterYOff = yOff;

            _rotateLoop = loop;
        }
    }

    private void resetRotateInfo() {
        _rotateStartTime = 0;
        _rotateDuration = 0;

        _rotateOriginAngle = _rotateEndAngle = 0;

        _rotateLoop = false;
    }

    private void updateRotate() {
        if (_rotateDuration <= 0) return;

        if (GlobalData.baseOnTime) {
            updateRotateByTime();
        } else {
            updateRotateByFrame();
        }
    }

    private void updateRotateByFrame() {
        if (_rotateDuration <= 0) return;

        if (_rotateStartTime == 0) {
            _rotateStartTime = GlobalData.FPS * _rotateDuration / 1000;

            // Rotating 0 to 360 over 1000 ms at 60 FPS gives 60 frames of 6 degrees each.
            _rotateOriginAngle = (float) (_rotateEndAngle - angle) / _rotateStartTime;

            curAngle = angle;
        }

        // With looping the frame count restarts but the step is kept, so the angle keeps growing
        // past the target (354, 360, 366, ...) instead of going back to the start.
        if (0 >= --_rotateStartTime) {
            //旋转结束
            if (_rotateLoop) {
                //循环
                _rotateStartTime = GlobalData.FPS * _rotateDuration / 1000;
            } else {
                //直接旋转到
                angle = (int) _rotateEndAngle;

                resetRotateInfo();
            }

            curAngle = angle;
        } else {
            curAngle += _rotateOriginAngle;

            // angle stays an int, truncated from curAngle, which carries the fraction between
            // frames.
            angle = (int) curAngle;
        }

        forceRefreshVertex();
    }

    private void updateRotateByTime() {
        if (_rotateDuration <= 0) return;

        if (_rotateStartTime == 0) {
            _rotateStartTime = System.currentTimeMillis();
        }

        int d = (int) (System.currentTimeMillis() - _rotateStartTime);

        // In time mode looping jumps back to the start angle and restarts the clock, unlike frame
        // mode, which keeps counting upward.
        if (d >= _rotateDuration) {
            //旋转结束
            if (_rotateLoop) {
                //循环
                angle = (int) _rotateOriginAngle;

                _rotateStartTime = System.currentTimeMillis();
            } else {
                //直接旋转到
                angle = (int) _rotateEndAngle;

                resetRotateInfo();
            }

            curAngle = angle;
        } else {
            // Rotating 0 to 90 over 1000 ms with d = 500 gives 45 degrees.
            curAngle = _rotateOriginAngle + (_rotateEndAngle - _rotateOriginAngle) * d / _rotateDuration;

            angle = (int) curAngle;
        }

        forceRefreshVertex();
    }

    // - - - - - - - - - - [scale begin]

    private int _zoomDuration;

    /**
     * Same dual use; the start/step fields reset to 1 rather than 0, matching the identity scale.
     */
    private long _zoomStartTime;
    private float _zoomOriginalX, _zoomOriginalY;
    private float _zoomEndX, _zoomEndY;

    private void scaleTo(float toX, float toY, int duration) {
        resetScaleInfo();

        if (duration <= 1) {
            //直接缩放到此
            setZoom(toX, toY);
        } else {
            _zoomDuration = duration;

            _zoomEndX = toX;
            _zoomEndY = toY;
            _zoomOriginalX = scaleX;
            _zoomOriginalY = scaleY;
        }
    }

    private void resetScaleInfo() {
        _zoomStartTime = 0;
        _zoomDuration = 0;

        _zoomOriginalX = _zoomOriginalY = 1;
        _zoomEndX = _zoomEndY = 1;
    }

    private void updateScale() {
        if (_zoomDuration <= 0) return;

        if (GlobalData.baseOnTime) {
            updateScaleByTime();
        } else {
            updateScaleByFrame();
        }
    }

    private void updateScaleByFrame() {
        if (_zoomDuration <= 0) return;

        if (_zoomStartTime == 0) {
            // Scaling 1 to 2 over 500 ms at 60 FPS gives 30 frames and a step of 1/30 per frame;
            // scale is never truncated, unlike position.
            _zoomStartTime = GlobalData.FPS * _zoomDuration / 1000;

            _zoomOriginalX = (_zoomEndX - scaleX) * 1 / _zoomStartTime;
            _zoomOriginalY = (_zoomEndY - scaleY) * 1 / _zoomStartTime;
        }

        if (0 >= --_zoomStartTime) {
            //缩放结束
            scaleX = _zoomEndX;
            scaleY = _zoomEndY;

            resetScaleInfo();
        } else {

            scaleX += _zoomOriginalX;
            scaleY += _zoomOriginalY;
        }

        forceRefreshVertex();
    }

    private void updateScaleByTime() {
        if (_zoomDuration <= 0) return;

        if (_zoomStartTime == 0) {
            _zoomStartTime = System.currentTimeMillis();
        }

        int d = (int) (System.currentTimeMillis() - _zoomStartTime);

        if (d >= _zoomDuration) {
            scaleX = _zoomEndX;
            scaleY = _zoomEndY;

            resetScaleInfo();
        } else {
            // Scaling 1 to 2 over 500 ms with d = 250 gives 1.5.
            scaleX = _zoomOriginalX + (_zoomEndX - _zoomOriginalX) * d / _zoomDuration;
            scaleY = _zoomOriginalY + (_zoomEndY - _zoomOriginalY) * d / _zoomDuration;
        }

        forceRefreshVertex();
    }

    // - - - - - - - - - -

    public void forceRefreshVertex() {
        // A geometry change also requires a redraw, so the vertex flag is always followed by an
        // FBO refresh.
        _needRefreshVertex = true;
        forceRefreshFBO();
    }

    /**
     * Recurses up to the root first, then has each ContainerFBO ancestor redraw its children; a
     * null parent ends the climb.
     */
    public void forceRefreshFBO() {
        DisplayObject p = parent;
        if (p != null) {
            p.forceRefreshFBO();

            if (p instanceof ContainerFBO) ((ContainerFBO) p).redrawChildren();
        }
    }

    // - - - - - - - - - - [public begin]

    public int getElementCount() {
        // A single object counts as one element; its element list is null rather than empty, so
        // callers must check for null.
        return 1;
    }

    public List<BaseObject> getElementList() {
        return null;
    }

    /**
     * 获取宽度
     *
     * @return 宽度
     */
    public int getWidth() {
        return width;
    }

    /**
     * 获取高度
     *
     * @return 高度
     */
    public int getHeight() {
        return height;
    }

    public float getOpacity() {
        // Multiplies through ContainerLogic parents only: own 0.5 under a ContainerLogic of 0.8
        // gives 0.4; other parent types do not scale it.
        float op = opacity;

        if (parent instanceof ContainerLogic) op *= parent.getOpacity();

        return op;
    }

    /**
     * 获取移动中X坐标
     *
     * @return 移动中X坐标
     */
    public float getMovingPosX() {
        float px = x;

        // While a move runs, returns the fractional curX instead of the truncated x.
        if (_moveDuration > 0) px = curX;;

        return px;
    }

    /**
     * 获取移动中Y坐标
     *
     * @return 移动中Y坐标
     */
    public float getMovingPosY() {
        float py = y;

        if (_moveDuration > 0) py = curY;

        return py;
    }

    /**
     * 获取当前角度
     *
     * @return 当前角度
     */
    public float getCurAngle() {
        // angle / 360 is integer division, so this removes whole turns: curAngle 370 with angle
        // 370 gives 370 - 360 = 10, while -30 stays -30.
        return curAngle - angle / 360 * 360;
    }

    /**
     * 获取X坐标
     *
     * @return X坐标
     */
    public float getX() {
        return x;
    }

    /**
     * 获取Y坐标
     *
     * @return Y坐标
     */
    public float getY() {
        return y;
    }

    /**
     * 获取对象当前真实X坐标
     *
     * @return 获取对象当前真实X坐标
     */
    public float getCurPosX() {
        // Composes recursively through ContainerLogic parents: x 10, offsetX 5, parent scale 2 and
        // parent at 100 give (10 + 5) * 2 + 100 = 130. ContainerFBO offsets are not added here.
        float px = x;

        if (parent instanceof ContainerLogic) {
            ContainerLogic cl = (ContainerLogic) parent;

            px = (px + cl.offsetX) * cl.getScaleX() + cl.getCurPosX();
        }

        return px;
    }

    /**
     * 获取对象当前真实Y坐标
     *
     * @return 获取对象当前真实Y坐标
     */
    public float getCurPosY() {
        float py = y;

        if (parent instanceof ContainerLogic) {
            ContainerLogic cl = (ContainerLogic) parent;

            py = (py + cl.offsetY) * cl.getScaleY() + cl.getCurPosY();
        }

        return py;
    }

    /**
     * 获取真实的X轴缩放因子
     *
     * @return 真实的X轴缩放因子
     */
    public float getScaleX() {
        // Product of the scales along the ContainerLogic chain, such as 0.5 under a parent of 2
        // giving 1.
        float sx = scaleX;

        if (parent instanceof ContainerLogic) {
            ContainerLogic cl = (ContainerLogic) parent;

            sx = sx * cl.getScaleX();
        }

        return sx;
    }

    /**
     * 获取真实的Y轴缩放因子
     *
     * @return 真实的Y轴缩放因子
     */
    public float getScaleY() {
        float sy;

        sy = scaleY;

        if (parent instanceof ContainerLogic) {
            ContainerLogic cl = (ContainerLogic) parent;

            sy = sy * cl.getScaleY();
        }

        return sy;
    }

    /**
     * 获取原始数据信息
     *
     * @return 原始数据信息
     */
    public BaseInfo getOriginalInfo() {
        // Local values only: no parent composition and the truncated position rather than the
        // in-flight one.
        BaseInfo originalInfo;

        originalInfo = new BaseInfo(x, y, scaleX, scaleY);

        return originalInfo;
    }

    /**
     * 获取位置和缩放真实信息
     *
     * @return 位置和缩放真实信息
     */
    public BaseInfo getBaseInfo() {
        // Like getCurPosX/Y but starts from the in-flight position; ContainerLogic parents add
        // scale, offset and position, while ContainerFBO parents only add their offset, without
        // scale.
        float px, py, sx, sy;

        px = getMovingPosX();
        py = getMovingPosY();
        sx = scaleX;
        sy = scaleY;

        if (parent != null) {
            if (parent instanceof ContainerLogic) {
                ContainerLogic cl = (ContainerLogic) parent;

                sx *= cl.getScaleX();
                sy *= cl.getScaleY();

                // 相对container坐标
                float cx = (px + cl.offsetX) * cl.getScaleX(); // 乘ContainerLogic缩放
                float cy = (py + cl.offsetY) * cl.getScaleY(); // 乘ContainerLogic缩放

                // 父对象相对整个Stage
                px = cx + cl.getCurPosX();
                py = cy + cl.getCurPosY();
            } else {
                if (parent instanceof ContainerFBO) {
                    ContainerFBO cf = (ContainerFBO) parent;

                    px += cf.offsetX;
                    py += cf.offsetY;
                }
            }
        }

        return new BaseInfo(px, py, sx, sy);
    }

    /**
     * 获取是否在执行动作
     *
     * @return 是否在执行动作中
     */
    public boolean isRunningAction() {
        // A stored sequence still waiting to start its next step does not count as running; only
        // active tweens do.
        return (_moveDuration > 0 || _zoomDuration > 0 || _rotateDuration > 0 || _fadeDuration > 0);
    }

    // - - - - - - - - - - touch begin - - - - - - - - - -

    /**
     * 设置是否可被触屏事件
     *
     * @param enable 是否可被触屏事件(true,可被触屏)
     */
    public void setEnableTouch(boolean enable) {
        _enableTouch = enable;
    }

    /**
     * 设置触摸点是否在当前显示对象上
     *
     * @param on 触摸点是否在当前显示对象上(true,在对象上)
     */
    public void setTouchOn(boolean on) {
        _touchOn = on;
    }

    /**
     * 获取是否可被触屏事件
     *
     * @return 是否可被触屏事件(true,可被触屏)
     */
    public boolean isTouchEnable() {
        return _enableTouch;
    }

    /**
     * 获取触摸点是否在当前显示对象上
     *
     * @return 触摸点在当前显示对象上(true,是顶对象)
     */
    public boolean isTouchOn() {
        return _touchOn;
    }

    /**
     * 设置触摸对象是否拦截事件(阻止下层对象被事件的所有回调)
     *
     * @param block 触摸对象是否拦截事件
     */
    public void setTouchBlock(boolean block) {
        _blockTouch = block;
    }

    /**
     * 获取触摸对象是否拦截事件
     *
     * @return 触摸对象是否拦截事件
     */
    public boolean isBlockTouch() {
        return _blockTouch;
    }

    /**
     * 添加触摸事件回调处理对象
     *
     * @param type     事件类型
     * @param listener 事件处理对象
     */
    public void addTouchEvent(TouchTypeEnum type, V8Function listener, Object thiz, V8Object args) {
        if (_touchEvent == null) {
            // The listener holder is created only when the first listener is added.
            _touchEvent = new TouchEvent();
        }

        // Adding a listener re-enables touch even if it was disabled before.
        setEnableTouch(true);

        _touchEvent.addTouchEvent(type, listener, thiz, args);
    }

    /**
     * 删除触摸事件回调处理对象
     *
     * @param type     事件类型
     * @param listener 事件处理对象
     */
    public void removeTouchEvent(TouchTypeEnum type, V8Function listener) {
        if (_touchEvent == null) return;

        // When the holder reports zero, it is dropped, so touchEffective and touchInvoke then
        // return false.
        if (_touchEvent.removeTouchEvent(type, listener) == 0) {
            _touchEvent = null;
        }
    }

    /**
     * 清空所有触摸事件回调处理对象
     */
    public void clearTouchEvent() {
        _touchEvent = null;
    }

    /**
     * 对应触摸事件回调是否有效
     *
     * @param type 事件类型
     * @return true代表有效
     */
    public boolean touchEffective(TouchTypeEnum type) {
        boolean cb = false;

        if (_touchEvent != null) {
            cb = _touchEvent.touchEffective(type);
        }

        return cb;
    }

    /**
     * 触发触摸事件
     *
     * @param type 事件类型
     * @return true代表触发成功
     */
    public boolean touchInvoke(TouchTypeEnum type, int x, int y) {
        boolean cb = false;

        if (_touchEvent != null) {

            // The x and y parameters shadow the fields; these are the touch coordinates, wrapped
            // in a Point for TouchEvent.
            Point pos = new Point(x, y);

            cb = _touchEvent.invokeTouch(type, pos);
        }

        return cb;
    }

    // - - - - - - - - - - [other begin]

    /**
     * 是否可见
     *
     * @return 是否可见
     */
    public boolean isVisible() {
        return _visible;
    }

    /**
     * 设置是否可见
     *
     * @param visible 是否可见(true,可见)
     */
    public void setVisible(boolean visible) {
        if (visible != _visible) {
            _visible = visible;
        }
    }

    /**
     * 设置透明度
     *
     * @param opacity 透明度[0.0~1.0]
     */
    public void setOpacity(float opacity) {
        // No equality check and no vertex refresh: any opacity write causes an FBO refresh.
        this.opacity = opacity;

        forceRefreshFBO();
    }

    /**
     * 设置位置
     *
     * @param x X坐标
     * @param y Y坐标
     */
    public void setPosition(float x, float y) {
        // Unchanged values return early so no refresh is triggered.
        if (this.x == x && this.y == y) return;

        this.x = x;
        this.y = y;

        forceRefreshVertex();
    }

    /**
     * 设置宽高
     *
     * @param width  宽
     * @param height 高
     */
    public void setSize(int width, int height) {
        if (this.width == width && this.height == height) return;

        this.width = width;
        this.height = height;

        forceRefreshVertex();
    }

    /**
     * 设置缩放因子
     *
     * @param x X轴方向
     * @param y Y轴方向
     */
    public void setZoom(float x, float y) {
        if (this.scaleX == x && this.scaleY == y) return;

        this.scaleX = x;
        this.scaleY = y;

        forceRefreshVertex();
    }

    /**
     * 设置旋转角度
     *
     * @param angle           角度(正顺时针)
     * @param rotateCenterXOff 此对象旋转时的中心点占自身宽度的百分比(0~1,负值代表按自身中心旋转)
     * @param rotateCenterYOff 此对象旋转时的中心点占自身高度的百分比(0~1,负值代表按自身中心旋转)
     */
    public void setRotate(int angle, float rotateCenterXOff, float rotateCenterYOff) {
        // Returns early only when the angle and both center offsets all match.
        if (this.angle == angle && (this.rotateCenterXOff == rotateCenterXOff && this.rotateCenterYOff == rotateCenterYOff)) {
            return;
        }

        this.angle = angle;
        // curAngle is synced so that getCurAngle and a later frame-mode rotation start from the
        // angle set here.
        this.curAngle = angle;
        this.rotateCenterXOff = rotateCenterXOff;
        this.rotateCenterYOff = rotateCenterYOff;

        forceRefreshVertex();
    }

    /**
     * 设置锚点
     *
     * @param x X轴锚点占自身宽度的百分比(0~1)
     * @param y Y轴锚点占自身高度的百分比(0~1)
     */
    public void setAnchor(float x, float y) {
        // Always refreshes, even when the anchor is unchanged.
        _anchorX = x;
        _anchorY = y;

        forceRefreshVertex();
    }

    /**
     * 停止所有动作
     */
    public void stopAllAction() {
        // Tweens stop where they are, with no jump to their targets; _actionCallBack is kept, so
        // the next update queues the object for its callback.
        resetAction();
        resetMoveInfo();
        resetScaleInfo();
        resetRotateInfo();
        resetFadeInfo();
    }

    /**
     * 判断点是否在对象范围内
     *
     * @param x 点的X坐标
     * @param y 点的Y坐标
     * @return 点在对象范围内返回true
     */
    public boolean isPointIn(int x, int y) {
        // Builds the object's screen rectangle the same way as getBaseInfo, but from the truncated
        // x and y, then tests the point against it.
        float px = x;
        float py = y;
        float ox = this.x;
        float oy = this.y;
        float sx = this.scaleX;
        float sy = this.scaleY;

        int w = this.getWidth();
        int h = this.getHeight();

        // 计算真实坐标与缩放
        if (parent instanceof ContainerLogic) {
            ContainerLogic cl = (ContainerLogic) parent;

            sx *= cl.getScaleX();
            sy *= cl.getScaleY();

            // 相对container坐标
            float cx = (ox + cl.offsetX) * cl.getScaleX(); // 乘ContainerLogic缩放
            float cy = (oy + cl.offsetY) * cl.getScaleY(); // 乘ContainerLogic缩放

            // 父对象相对整个Stage
            ox = cx + cl.getCurPosX();
            oy = cy + cl.getCurPosY();
        } else {
            if (parent instanceof ContainerFBO) {
                ContainerFBO cf = (ContainerFBO) parent;

                ox += cf.offsetX;
                oy += cf.offsetY;
            }
        }

        if (_anchorX != 0 || _anchorY != 0) {
            // Shifts the left and top edges back by the scaled anchor: width 100, anchor 0.5 and
            // scale 2 move ox left by 100.
            ox -= (float) width * _anchorX * sx;
            oy -= (float) height * _anchorY * sy;
        }

        // Rotation handling is skipped when the angle is a whole number of turns.
        if ((angle % 360) != 0) {
            float a = getCurAngle();
            float cx = ox + ((float) w * sx) / 2;
            float cy = oy + ((float) h * sy) / 2;

            // A custom center applies when either fraction is at least zero: xOff 0 with width 100
            // and scale 1 puts cx at ox, the left edge.
            if (rotateCenterXOff >= 0 || rotateCenterYOff >= 0) {
                //需设置旋转中心点
                cx = ox + rotateCenterXOff * w * sx;
                cy = oy + rotateCenterYOff * h * sy;
            }

            // Rotates the touch point by the negative angle around the center, so it can be tested
            // against the unrotated rectangle.
            float ndX = ToolsUtil.getInstance().getClockwisePointX(px, py, cx, cy, -a);
            float ndY = ToolsUtil.getInstance().getClockwisePointY(px, py, cx, cy, -a);

            px = ndX;
            py = ndY;
        }

        boolean ret = false;

        // A breakable block: each failed axis test breaks out with false. Edges count as inside.
        do {
            if (ox <= px && ox + w * sx >= px) ;
            else break;

            if (oy <= py && oy + h * sy >= py) ;
            else break;

            ret = true;
        } while (false);

        return ret;
    }

    // - - - - - - - - - - [action callback begin]

    /**
     * 执行动作
     *
     * @param action   动作
     * @param callBack 回调对象
     */
    public void runAction(Action action, V8Function callBack) {
        // A null action changes nothing, including the stored callback.
        if (action == null) return;

        // A group or sequence hands its own callback on to its steps; that one stays open.
        if (_actionCallBack != null && _actionCallBack != callBack) {
            _actionCallBack.close();
        }

        _actionCallBack = callBack;

        Action[] actions = action.actionList;

        // Type codes: 0 move, 1 scale, 2 rotate, 3 fade, 4 group, 5 sequence. Any other value only
        // replaces the callback.
        switch (action.type) {
            case 0: // 移动
                moveTo((int) action.targetX, (int) action.targetY, action.duration);
                break;

            case 1: // 缩放
                scaleTo(action.targetX, action.targetY, action.duration);
                break;

            case 2: // 旋转
                // For rotation, targetX and targetY are passed on as the rotation center
                // fractions, not as a position.
                rotateTo(action.angle, action.duration, action.targetX, action.targetY, action.loop);
                break;

            case 3: // 淡化
                fadeTo(action.opacity, action.duration);
                break;

            case 4: // 并发动作
                // Children start immediately in order. Each tween kind has only one slot, so a
                // later child of the same kind replaces an earlier one, and a nested sequence
                // stops every tween started before it.
                if (actions != null) {
                    for (int i = 0; i < actions.length; i++) {
                        runAction(actions[i], _actionCallBack);
                    }
                }
                break;

            case 5: // 序列动作
                if (actions != null) {
                    // A sequence stops the current animations and steps, then stores its own
                    // steps; updateAction() starts them one at a time on later updates.
                    stopAllAction();

                    // The array is stored as given, and the first step starts on the next update.
                    _action = actions;
                    _curAction = 0;
                }
                break;
        }
    }

    /**
     * 帧执行入口函数 由引擎的帧渲染频率驱动
     */
    public void update() {
        // The sequence advances first, so a step started here also takes its first tween step in
        // this same update.
        updateAction();

        updateMove();
        updateScale();
        updateRotate();

        updateFade();

        // Once nothing runs and no sequence step is left, an object with a callback is queued on
        // each update until the callback is cleared.
        if (!isRunningAction() && _action == null && _actionCallBack != null) { // 动画停止
            GlobalData.objActionCBList.add(this);
        }
    }

    /**
     * 绘制 由子类自行实现
     */

    public void draw() {
        // No drawing happens at this level.
        return;
    }

    /**
     * 更新动作
     */
    private void updateAction() {
        if (_action != null && _curAction >= 0) {
            // An index past the end clears the sequence.
            if (_action.length <= _curAction) {
                resetAction();
            } else {
                // The next step starts only when no tween is active, so each step waits for the
                // previous one to finish.
                if (!isRunningAction()) {
                    runAction(_action[_curAction], _actionCallBack);

                    _curAction++;
                    // After the last step starts, the sequence is cleared while that step is still
                    // running; completion then depends only on isRunningAction.
                    if (_curAction >= _action.length) {
                        resetAction();
                    }
                }
            }
        }
    }

    /**
     * 执行动作完成后的播放回调对象
     */
    public void executeActionCallback() {
        // Nothing happens while a tween runs. Otherwise the callback is called with itself as
        // receiver, then closed and cleared, so it runs only once.
        if (!isRunningAction()) {
            if (_actionCallBack != null) {
                _actionCallBack.call(_actionCallBack, GlobalData.callBackParamNull);

                _actionCallBack.close();
                _actionCallBack = null;
            }
        }
    }


    /**
     * 成功回调
     */
    public void successCallback() {
        // Unlike the action callback, success and fail are not closed after a call and can be
        // called again.
        if (success != null) {
            success.call(success, GlobalData.callBackParamNull);
        }
    }


    /**
     * 失败回调
     */
    public void failCallback() {
        if (fail != null) {
            fail.call(fail, GlobalData.callBackParamNull);
        }
    }

    public void setCallback(V8Function success, V8Function fail) {
        // An old callback is closed only when it differs from the new one, so the function being
        // passed in stays open; passing null closes and clears the old one.
        if (this.success != null && this.success != success) this.success.close();
        if (this.fail != null && this.fail != fail) this.fail.close();
        this.success = success;
        this.fail = fail;
    }

    /**
     * 显示对象释放资源,子类重写，需要调用super.destroy();
     */
    public void destroy() {
        // Clears the pending sequence but not the tween fields.
        this._action = null;

        if (_actionCallBack != null) {
            _actionCallBack.close();
            _actionCallBack = null;
        }

        this.clearTouchEvent();

        // Refreshing before detaching lets the old parent chain redraw; once parent is null this
        // call would reach no one.
        forceRefreshFBO();

        // The parent is cleared only when it is a Container; any other parent type keeps its
        // reference.
        if (parent instanceof Container) {
            ((Container) parent).removeChild(this);
            parent = null;
        }

        if (this.success != null) {
            this.success.close();
            this.success = null;
        }

        if (this.fail != null) {
            this.fail.close();
            this.fail = null;
        }
    }

}
