/*
 * Delivers a JSONArray either to a V8 function or to a Java InnerCallback, depending on which
 * constructor was used. On the V8 path, each entry is converted to a V8 value according to its
 * Java type, and the function is called with those values as arguments. The V8 objects created
 * along the way are closed afterwards. Nothing is delivered while GlobalData.stopEngine is set.
 * dispose clears both targets, so later calls do nothing.
 */
package com.engine.openglesengine.base;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EngineCallback {
    private V8Function v8Func;
    private InnerCallback inner;

    public EngineCallback(V8Function func) {
        v8Func = func;
        inner = null;
    }

    public EngineCallback(InnerCallback func) {
        v8Func = null;
        inner = func;
    }

    public void callback(JSONArray ary) {
        if (GlobalData.stopEngine)
            return;

        if (v8Func != null) {
            V8Array param = new V8Array(v8Func.getRuntime());
            // V8 handles created here, released after the call
            List<V8Value> varList = new ArrayList<V8Value>();
            int i, len;

            // A null array is treated as an empty one.
            len = (ary == null) ? 0 : ary.length();

            for (i = 0; i < len; i++) {
                Object obj = ary.opt(i);

                if (obj instanceof JSONObject) {
                    V8Object v8Obj = new V8Object(v8Func.getRuntime());
                    GlobalData.jsonToV8Obj(v8Obj, (JSONObject) obj);
                    param.push(v8Obj);
                    varList.add(v8Obj);
                } else if (obj instanceof JSONArray) {
                    V8Array v8Arr = new V8Array(v8Func.getRuntime());
                    GlobalData.jsonArrayToV8Arr(v8Arr, (JSONArray) obj);
                    param.push(v8Arr);
                    varList.add(v8Arr);
                } else if (obj instanceof String) {
                    // Strings and numbers are pushed as plain values, so they need no handle to
                    // close later.
                    param.push(ary.optString(i));
                } else if (obj instanceof Boolean) {
                    param.push(ary.optBoolean(i));
                } else if (obj instanceof Integer) {
                    param.push(ary.optInt(i));
                } else if (obj instanceof Float || obj instanceof Double) {
                    param.push(ary.optDouble(i));
                } else if (obj instanceof byte[]) {
                    byte[] bytes = (byte[]) obj;
                    ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
                    buffer.order(ByteOrder.nativeOrder());
                    buffer.put(bytes);
                    buffer.position(0);
                    V8ArrayBuffer v8Buffer = new V8ArrayBuffer(v8Func.getRuntime(), buffer);
                    param.push(v8Buffer);
                    varList.add(v8Buffer);
                } else {
                    // Any other type, including JSONObject.NULL and Long, becomes
                    // GlobalData.callBackParamNull.
                    param.push(GlobalData.callBackParamNull);
                }
            }

            // An empty or null array still passes one argument, so the function always receives at
            // least one argument.
            if (len <= 0)
                param.push(GlobalData.callBackParamNull);

            v8Func.call(v8Func, param);
            // Closing param does not close the objects it holds, so each object handle is closed
            // separately below.
            param.close();

            for (i = 0; i < varList.size(); i++) {
                varList.get(i).close();
            }

        } else if (inner != null){
            inner.callback(ary);
        }
    }

    public void dispose() {
        inner = null;
        if (v8Func != null) {
            v8Func.close();
            v8Func = null;
        }
    }
}
