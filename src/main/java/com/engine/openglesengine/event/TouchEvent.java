/*
 * Keeps one list of script touch handlers per touch type. A touch never calls a handler directly.
 * invokeTouch queues one TouchTask per handler on GlobalData.touchCBList, and TouchObject runs
 * that list after its hit-testing pass. removeTouchEvent returns the number of handlers left
 * across all types.
 */
package com.engine.openglesengine.event;

import android.graphics.Point;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.engine.openglesengine.base.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class TouchEvent {
	private List<CallbackInfo> _clickEventList = new ArrayList<CallbackInfo>();
	private List<CallbackInfo> _touchDownEventList = new ArrayList<CallbackInfo>();
	private List<CallbackInfo> _touchUpEventList = new ArrayList<CallbackInfo>();
	private List<CallbackInfo> _touchMoveEventList = new ArrayList<CallbackInfo>();
	private List<CallbackInfo> _touchEnterEventList = new ArrayList<CallbackInfo>();
	private List<CallbackInfo> _touchCancelEventList = new ArrayList<CallbackInfo>();
	
	/**
	 * Registering the same function again drops its earlier entry, so the new param and caller
	 * apply and the handler moves to the end.
	 */
	private void addEvent(List<CallbackInfo> arr, V8Function func, Object param, V8Object caller) {
		for (int i = 0; i < arr.size(); i++) {
			if (arr.get(i).Equals(func)) {
				arr.remove(i);
			}
		}
		CallbackInfo info = new CallbackInfo(func, param, caller);
		arr.add(info);
	}
	
	private int getEventCount() {
		int count = 0;
		if (_touchDownEventList != null)
			count += _touchDownEventList.size();
		if (_touchUpEventList != null)
			count += _touchUpEventList.size();
		if (_touchMoveEventList != null)
			count += _touchMoveEventList.size();
		if (_clickEventList != null)
			count += _clickEventList.size();
		if (_touchEnterEventList != null)
			count += _touchEnterEventList.size();
		if (_touchCancelEventList != null)
			count += _touchCancelEventList.size();
		return count;
	}
	
	/**
	 * Types without a list, such as touchHold or touchNone, give null. Adding, removing and
	 * invoking then do nothing.
	 */
	private List<CallbackInfo> getEventList(TouchTypeEnum type) {
		switch (type) {
		case touchDown:
			return _touchDownEventList;
		case touchUp:
			return _touchUpEventList;
		case touchMove:
			return _touchMoveEventList;
		case click:
			return _clickEventList;
		case touchEnter:
			return _touchEnterEventList;
		case touchCancel:
			return _touchCancelEventList;
		}
		return null;
	}
	
	private void removeEvent(List<CallbackInfo> arr, V8Function func) {
		if (arr == null)
			return ;
		// A null function clears every handler of this type and destroys each one. Otherwise only
		// the first matching entry is destroyed and removed.
		if (func == null) {
			for (int i = 0; i < arr.size(); i++)
				arr.get(i).destroy();
			arr.clear();
		}
		else {
			int count = arr.size();
			for (int i = 0; i < count; i++) {
				CallbackInfo info = arr.get(i);
				if (info.Equals(func)) {
					info.destroy();
					arr.remove(i);
					break;
				}
			}
		}
	}
	
	public void addTouchEvent(TouchTypeEnum type, V8Function func, Object param, V8Object caller) {
		List<CallbackInfo> arr = getEventList(type);
		if (arr != null)
			addEvent(arr, func, param, caller);
	}
	
	/**
	 * Returns true when at least one task was queued. The tasks run later, in list order.
	 */
	public boolean invokeTouch(TouchTypeEnum type, Point point) {
		List<CallbackInfo> arr = getEventList(type);
		if (arr != null && arr.size() > 0) {
			for (int i = 0; i < arr.size(); i++)
				GlobalData.touchCBList.add(new TouchTask(arr.get(i), point, type));
			return true;
		}
		return false;
	}
	
	public int removeTouchEvent(TouchTypeEnum type, V8Function func) {
		List<CallbackInfo> arr = getEventList(type);
		if (arr != null)
			removeEvent(arr, func);
		return getEventCount();
	}
	
	/**
	 * True when this type has at least one handler.
	 */
	public boolean touchEffective(TouchTypeEnum type) {
		List<CallbackInfo> arr = getEventList(type);
		if (arr != null && arr.size() > 0)
			return true;
		return false;
	}
}
