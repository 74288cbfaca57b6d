/*
 * Wraps a V8 function together with a boolean result and optional JSON data. execute calls the
 * function with (result) when there is no data, or with (result, object) where the object copies
 * the data's top-level keys. After destroy releases the function handle, execute does nothing.
 */
package com.engine.openglesengine.base;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;

import java.util.Iterator;

import org.json.JSONObject;

public class CallbackObj {
    private V8Function callback;
    private boolean result;
    private JSONObject data;

    public CallbackObj(V8Function callbackFun, boolean res, JSONObject param) {
        callback = callbackFun;
        result = res;
        data = param;
    }

    public void destroy() {
        if (callback != null) {
            callback.close();
            callback = null;
        }
    }

    public void execute() {
        if (callback == null)
            return;

        V8Array ary = new V8Array(callback.getRuntime());
        V8Object obj = null;

        if (data != null) {
            obj = new V8Object(callback.getRuntime());

            Iterator<String> it = data.keys();

            while (it.hasNext()) {
                String key = it.next();
                Object tmp = data.opt(key);
                // The _result_ key overrides result instead of being copied. A Boolean is used as
                // is, and an Integer counts as true when nonzero, so 2 gives true and 0 gives
                // false. Any other type leaves result unchanged and is still skipped.
                if (key.equals("_result_")) {
                    if (tmp instanceof Boolean)
                        result = data.optBoolean(key, false);
                    else if (tmp instanceof Integer) {
                        result =  data.optInt(key, 0) != 0;
                    }

                    continue;
                }

                if (tmp instanceof Boolean)
                    obj.add(key, data.optBoolean(key, false));
                else if (tmp instanceof Integer) {
                    obj.add(key, data.optInt(key, 0));
                } else if (tmp instanceof Double) {
                    obj.add(key, data.optDouble(key, 0.0f));
                } else {
                    // Every other value type, including nested objects, arrays and Long, is sent
                    // in its string form.
                    obj.add(key, data.optString(key, ""));
                }

            }

            // result is pushed only after the loop, so a _result_ key anywhere in the data takes
            // effect.
            ary.push(result);
            ary.push(obj);
        } else {
            ary.push(result);
        }

        // The function is passed as its own receiver, and both temporary handles are closed after
        // the call.
        callback.call(callback, ary);
        ary.close();

        if (obj != null)
            obj.close();
    }
}
