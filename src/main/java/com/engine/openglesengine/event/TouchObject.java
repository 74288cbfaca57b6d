/*
 * Turns Android MotionEvents into one touch state in game coordinates, then dispatches that state
 * through the display tree once per frame in UpdateTouch. AddTouch records each input, and with
 * GlobalData.enableTouchSequence it also appends the sample to a queue. updateSingleEvent
 * hit-tests elements from the end of each list backwards and derives down, enter, move, click, up
 * or cancel for each object. It then moves the state forward (down and move become hold, up
 * becomes none) and runs the queued script callbacks. An object that blocks touch stops the same
 * event kind reaching elements tested after it.
 */
package com.engine.openglesengine.event;

import android.view.MotionEvent;

import com.engine.openglesengine.base.GlobalData;
import com.engine.openglesengine.display.BaseObject;
import com.engine.openglesengine.display.ContainerFBO;

import java.util.ArrayList;
import java.util.List;

public class TouchObject {
	private static TouchObject instance = null;

	private TouchObject() {
		setTouchState(TouchTypeEnum.touchNone, true);
	}

	/**
	 * Indices into blockFlag, one per event kind. A set flag means a blocking object has already
	 * consumed that kind during the current pass.
	 */
	private final int BLOCK_FLAG_DOWN = 0;
	private final int BLOCK_FLAG_CLICK = 1;
	private final int BLOCK_FLAG_UP = 2;
	private final int BLOCK_FLAG_ENTER = 3;
	private final int BLOCK_FLAG_MOVE = 4;

	private TouchTypeEnum touchState = TouchTypeEnum.touchNone;
	private boolean isSettingState = false;
	private int X = 0;
	private int Y = 0;
	private int downX = 0;
	private int downY = 0;
    private boolean[] blockFlag = new boolean[5];

	private List<TouchInfo> touchEventList = new ArrayList<TouchInfo>();

    private void writeTouchInfo(String info) {}

    /**
     * A repeated hold is not recorded again. Input calls pass isInterrupt true and are queued in
     * sequence mode. Frame transitions from updateSingleEvent pass false and are never queued.
     */
    private void setTouchState(TouchTypeEnum state, boolean isInterrupt) {
	    if(!isInterrupt && isSettingState)
	        return ;
	    if (state == touchState && state == TouchTypeEnum.touchHold)
	        return ;
        touchState = state;
        isSettingState = false;

		if(isInterrupt && GlobalData.enableTouchSequence)
            touchEventList.add(new TouchInfo(touchState, X, Y));
	}

    private void resetTouchFlag() {
        blockFlag[BLOCK_FLAG_DOWN] = false;
        blockFlag[BLOCK_FLAG_CLICK] = false;
        blockFlag[BLOCK_FLAG_UP] = false;
        blockFlag[BLOCK_FLAG_ENTER] = false;
        blockFlag[BLOCK_FLAG_MOVE] = false;
    }

	public static TouchObject getInstance() {
		if (instance == null)
			instance = new TouchObject();
		return instance;
	}

	public boolean AddTouch(MotionEvent event) {
		int action = event.getAction();
		// While a down has not yet been processed by a frame, every event except up is dropped and
		// false is returned. The down is therefore dispatched, and a quick tap's up is still kept.
		if (touchState == TouchTypeEnum.touchDown) {
			if(action != MotionEvent.ACTION_UP) {
				writeTouchInfo("sal, touch info, add touch, down and move in the same frame");
				return false;
            }
		}

		// Converts screen to game coordinates by removing the offset and dividing by zoom. For
		// example, x 400 with offset 40 and zoom 1.5 gives 240.
		X = (int)((event.getX() - GlobalData.globalOffsetX) / GlobalData.globalZoom);
		Y = (int)((event.getY() - GlobalData.globalOffsetY) / GlobalData.globalZoom);
		writeTouchInfo("sal, touch info, add touch: " + action + ", (" + X + "," + Y + ")");

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = X;
			downY = Y;
			setTouchState(TouchTypeEnum.touchDown, true);
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == TouchTypeEnum.touchDown)
				writeTouchInfo("sal, touch info, add touch, down and up in the same frame");
			setTouchState(TouchTypeEnum.touchUp, true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A move counts as touchMove only once it is at least 10 pixels from the down point;
			// until then it stays hold.
			if (checkMove())
				setTouchState(TouchTypeEnum.touchMove, true);
			else
				setTouchState(TouchTypeEnum.touchHold, true);
			break;
		case MotionEvent.ACTION_CANCEL:
			setTouchState(TouchTypeEnum.touchCancel, true);
			// Cancel is recorded but returns false, like any unhandled action.
			return false;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Compares squared distance with 100 to avoid a square root. For example, dx 6 and dy 8 give
	 * 100, which counts as moved.
	 */
	private boolean checkMove() {
		int offset = 10;
		int distanceSquare = (downX - X) * (downX - X) + (downY - Y)
				* (downY - Y);
		return distanceSquare >= offset * offset;
	}

	private void InvokeTouch(BaseObject obj, TouchTypeEnum state, int oriX, int oriY) {
		if (obj == null)
			return;
		if (state == TouchTypeEnum.touchDown) {
            if (!blockFlag[BLOCK_FLAG_DOWN]) {
                boolean invoked = obj.touchInvoke(state, oriX, oriY);
                obj.setTouchOn(true);
                if (invoked && obj.isBlockTouch())
                    blockFlag[BLOCK_FLAG_DOWN] = true;
            }

		} else if (state == TouchTypeEnum.touchMove) {
            // Enter fires once, when a move reaches an object that is not already touched on.
            if (!blockFlag[BLOCK_FLAG_ENTER] && !obj.isTouchOn()) {
                boolean invoked = obj.touchInvoke(TouchTypeEnum.touchEnter, oriX, oriY);
                obj.setTouchOn(true);
                if (invoked && obj.isBlockTouch())
                    blockFlag[BLOCK_FLAG_ENTER] = true;
            }
            if (!blockFlag[BLOCK_FLAG_MOVE]) {
                if (obj.touchInvoke(state, oriX, oriY) && obj.isBlockTouch())
                    blockFlag[BLOCK_FLAG_MOVE] = true;
            } else
                triggerTouchCancel(obj, oriX, oriY);
		} else if (state == TouchTypeEnum.touchUp) {
			boolean upCancelFlag = false;
			// A click needs the object to be touched on and the up to stay within 10 pixels of the
			// down point. checkMove reads the fields X and Y, not the coordinates passed in.
			if (obj.isTouchOn() && !checkMove()) {
				if (blockFlag[BLOCK_FLAG_CLICK]) {
                    triggerTouchCancel(obj, oriX, oriY);
					upCancelFlag = true;
				}
                else {
                    if (obj.touchInvoke(TouchTypeEnum.click, oriX, oriY)
                            && obj.isBlockTouch())
                        blockFlag[BLOCK_FLAG_CLICK] = true;
                }
            }
            if (!blockFlag[BLOCK_FLAG_UP]) {
                if (obj.touchInvoke(state, oriX, oriY) && obj.isBlockTouch())
                    blockFlag[BLOCK_FLAG_UP] = true;
            }
            else {
                // upCancelFlag stops a second cancel when the click branch has already sent one.
                if (!upCancelFlag)
                    triggerTouchCancel(obj, oriX, oriY);
            }
			obj.setTouchOn(false);
		} else if (state == TouchTypeEnum.touchCancel) {
			triggerTouchCancel(obj, oriX, oriY);
		}
	}

	/**
	 * Only objects that are touched on receive cancel, but the flag is cleared in every case.
	 */
	private void triggerTouchCancel(BaseObject obj, int X, int Y) {
		if (obj == null)
			return;
		if (obj.isTouchOn())
			obj.touchInvoke(TouchTypeEnum.touchCancel, X, Y);
		obj.setTouchOn(false);
	}

	private void updateElementsTouch(int X, int Y, TouchTypeEnum state,
			List<BaseObject> list) {
        if (list == null || list.size()<=0)
            return;
		BaseObject obj = null;
		int oriX = 0;
		int oriY = 0;
		// Walks backwards so later elements are tested first and can block earlier ones. The size
		// check covers a list that shrinks during the loop.
		for (int count = list.size() - 1; count >= 0; count--) {
            if (count >= list.size())
                continue;
            obj = list.get(count);

            if (obj == null || !obj.isTouchEnable() || !obj.isVisible()
                    || obj.getOpacity() <= 0)
                continue;
            boolean isIn = obj.isPointIn(X, Y);
            TouchTypeEnum curState = state;
            // A point outside the object becomes cancel, which reaches only objects that were
            // touched on. Hold has no branch in InvokeTouch, so it notifies nothing.
            if (!isIn)
                curState = TouchTypeEnum.touchCancel;
            oriX = X;
            oriY = Y;
            // Children of a ContainerFBO get coordinates relative to it, with its scale removed.
            // For example, X 300, position 100 and scale 2 give 100. Children are handled before
            // their parent, and the parent receives the unconverted point.
            if (obj instanceof ContainerFBO) {
                oriX = (int) (X - obj.getCurPosX());
                oriY = (int) (Y - obj.getCurPosY());
                oriX = (int) (oriX / obj.getScaleX());
                oriY = (int) (oriY / obj.getScaleY());
            }
            updateElementsTouch(oriX, oriY, curState, obj.getElementList());


            InvokeTouch(obj, curState, X, Y);
		}
	}

	private void updateSingleEvent(int X, int Y, TouchTypeEnum state) {
        writeTouchInfo("sal, touch info, update touch: " + state + ", (" + X + "," + Y + ")");
        // Flags reset for each pass, so blocking lasts only for one dispatch.
        resetTouchFlag();
        updateElementsTouch(X, Y, state, GlobalData.eg.getElementList());

        // Moves the state forward only if no newer input has changed touchState during the pass.
        if (touchState == state) {
            if (state == TouchTypeEnum.touchDown)
                setTouchState(TouchTypeEnum.touchHold, false);
            else if (state == TouchTypeEnum.touchUp)
                setTouchState(TouchTypeEnum.touchNone, false);
            else if (state == TouchTypeEnum.touchMove)
                setTouchState(TouchTypeEnum.touchHold, false);
        }

        // Callbacks queued by the whole tree run only after hit-testing is done, and the list is
        // then emptied.
        for (int i = 0; i < GlobalData.touchCBList.size(); i++)
            GlobalData.touchCBList.get(i).Invoke();
        GlobalData.touchCBList.clear();
    }

	public void UpdateTouch() {

        // Sequence mode dispatches each queued sample once, and stops at a null or touchNone entry
        // after removing it. Otherwise only the latest state is used, so hold is dispatched every
        // frame until up.
        if(GlobalData.enableTouchSequence) {
            int count = touchEventList.size();
            for (; count > 0; count--) {
                TouchInfo info = touchEventList.remove(0);
                if (info == null)
                    return ;
                TouchTypeEnum state = info.state;
                if (state == TouchTypeEnum.touchNone)
                    return ;
                updateSingleEvent(info.x, info.y, state);
            }
        }
		else {
		    int ox = X;
		    int oy = Y;
            TouchTypeEnum state = touchState;
            if (state == TouchTypeEnum.touchNone)
                return ;
            updateSingleEvent(ox, oy, state);
        }
	}
}
