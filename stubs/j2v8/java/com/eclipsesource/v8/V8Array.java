// Stand-in for J2V8's V8Array (com.eclipsesource.v8), written from this project's callers; see V8.java.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** A handle on a JS array. */
public class V8Array extends V8Object {

    public V8Array(V8 runtime) {
        super(runtime, null);
        Context cx = runtime.enter();
        try {
            js = cx.newArray(runtime.js, 0);
        } finally {
            Context.exit();
        }
    }

    V8Array(V8 runtime, Scriptable js) {
        super(runtime, js);
    }

    public int length() {
        Context cx = runtime.enter();
        try {
            return (int) Context.toNumber(ScriptableObject.getProperty(js, "length"));
        } finally {
            Context.exit();
        }
    }

    /** The element at index: Integer, Double, Boolean, String, a handle, null, or the undefined handle. */
    public Object get(int index) {
        // Reads here still work after close(), unlike J2V8, which throws on a released array.
        Context cx = runtime.enter();
        try {
            return runtime.toJava(ScriptableObject.getProperty(js, index));
        } finally {
            Context.exit();
        }
    }

    public int getInteger(int index) {
        Object v = get(index);
        if (v instanceof Integer) return (Integer) v;
        // A non-integer element throws IllegalStateException in this stub, unlike J2V8, which
        // throws its V8ResultUndefined exception.
        throw new IllegalStateException("V8ResultUndefined: element " + index + " is not an integer");
    }

    public V8Object getObject(int index) {
        return V8.asObject(get(index), "element " + index);
    }

    public V8Array push(int value) {
        return add(value);
    }

    public V8Array push(boolean value) {
        return add(value);
    }

    public V8Array push(double value) {
        return add(value);
    }

    public V8Array push(String value) {
        return add(value);
    }

    public V8Array push(V8Value value) {
        return add(value);
    }

    public V8Array push(Object value) {
        return add(value);
    }

    private V8Array add(Object value) {
        Object v = V8.toJS(value);
        Context cx = runtime.enter();
        try {
            ScriptableObject.putProperty(js, length(), v);
        } finally {
            Context.exit();
        }
        return this;
    }
}
