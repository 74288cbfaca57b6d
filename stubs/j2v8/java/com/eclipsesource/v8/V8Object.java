// Stand-in for J2V8's V8Object (com.eclipsesource.v8), written from this project's callers; see V8.java.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** A handle on a JS object. Two handles on the same JS object are equal. */
public class V8Object extends V8Value {

    public V8Object(V8 runtime) {
        super(runtime, null);
        Context cx = runtime.enter();
        try {
            js = cx.newObject(runtime.js);
        } finally {
            Context.exit();
        }
    }

    V8Object(V8 runtime, Scriptable js) {
        super(runtime, js);
    }

    public boolean isUndefined() {
        return false;
    }

    public V8Object add(String key, int value) {
        return put(key, value);
    }

    public V8Object add(String key, double value) {
        return put(key, value);
    }

    public V8Object add(String key, boolean value) {
        return put(key, value);
    }

    public V8Object add(String key, String value) {
        return put(key, value);
    }

    public V8Object add(String key, V8Value value) {
        return put(key, value);
    }

    public V8Object addNull(String key) {
        return put(key, null);
    }

    private V8Object put(String key, Object value) {
        Context cx = runtime.enter();
        try {
            ScriptableObject.putProperty(js, key, V8.toJS(value));
        } finally {
            Context.exit();
        }
        return this;
    }

    public Object get(String key) {
        Context cx = runtime.enter();
        try {
            return runtime.toJava(ScriptableObject.getProperty(js, key));
        } finally {
            Context.exit();
        }
    }

    public boolean contains(String key) {
        Context cx = runtime.enter();
        try {
            return ScriptableObject.hasProperty(js, key);
        } finally {
            Context.exit();
        }
    }

    /** The object's own enumerable property names. */
    public String[] getKeys() {
        Context cx = runtime.enter();
        try {
            Object[] ids = js.getIds();
            String[] keys = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                keys[i] = String.valueOf(ids[i]);
            }
            return keys;
        } finally {
            Context.exit();
        }
    }

    /** An object, the undefined handle for a missing key, or null for JS null. */
    public V8Object getObject(String key) {
        return V8.asObject(get(key), key);
    }

    public String getString(String key) {
        Object v = get(key);
        if (v instanceof String) return (String) v;
        throw new IllegalStateException("V8ResultUndefined: " + key + " is not a string");
    }

    /** The JS ToString of the value: for an array, its elements joined with ",". */
    @Override
    public String toString() {
        Context cx = runtime.enter();
        try {
            return Context.toString(js);
        } finally {
            Context.exit();
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof V8Object && ((V8Object) o).js == js;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(js);
    }

    /** JS undefined as J2V8 hands it to Java: an object that says it is undefined and holds nothing. */
    public static class Undefined extends V8Object {
        Undefined(V8 runtime) {
            super(runtime, null);
        }

        @Override
        public boolean isUndefined() {
            return true;
        }

        @Override
        public Object get(String key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean contains(String key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String[] getKeys() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "undefined";
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Undefined;
        }

        @Override
        public int hashCode() {
            return 919;
        }
    }
}
