/*
 * Holds one script callback registered for a touch type, together with an optional extra argument
 * and the receiver, and calls it in the V8 runtime with the touch position.
 */
package com.engine.openglesengine.event;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

public class CallbackInfo {
	private V8Function callback = null; 
	private Object param = null;
	private V8Object caller = null;
	
	public CallbackInfo(V8Function func, Object param, V8Object caller) {
		callback = func;
		this.param = param;
		this.caller = caller;
	}
	
	public boolean Equals(V8Function func) {
		return callback.equals(func);
	}
	
	public void Invoke(int x, int y) {
		if (callback != null) {
			V8Array arr = new V8Array(callback.getRuntime());
			// Arguments are the extra param, unless it is null or an undefined V8 value, followed
			// by an object carrying x and y.
			if (param != null) {
				if (!(param instanceof V8Object) || !((V8Object) param).isUndefined())
					arr.push(param);
			}

			V8Object obj = new V8Object(callback.getRuntime());
			obj.add("x", x);
			obj.add("y", y);
			arr.push(obj);
            try {
                // The receiver falls back to the function itself when no caller was given. The
                // finally block closes the temporary handles even if the script throws.
                callback.call(caller == null ? callback : caller, arr);
            } finally {
				obj.close();
				arr.close();
            }
		}
	}
	
	/**
	 * Closes the V8 handles this object holds; param is closed only when it is a V8 value.
	 */
	public void destroy() {
		if (callback != null) {
			callback.close();
			callback = null;
		}
		if (param != null) {
			if (param instanceof V8Value) {
				((V8Value)param).close();
				param = null;
			}
		}
		if (caller != null) {
			caller.close();
			caller = null;
		}
	}
}
