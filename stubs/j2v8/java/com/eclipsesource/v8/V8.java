/*
 * Stand-in for J2V8 (com.eclipsesource.v8), the V8 binding the engine was written against. No J2V8 build runs
 * on a desktop JVM with the members this project calls, so this package holds exactly those classes and
 * members, written from the callers, and hands the JavaScript to Mozilla Rhino (org.mozilla:rhino).
 * As J2V8 does: int32 numbers come to Java as Integer and other numbers as Double, strings as String, JS
 * undefined as a V8Object whose isUndefined() is true; closing a handle is safe twice; calling a closed
 * function handle or a script error throws a Java exception; a Java exception in a callback is a JS error.
 */
package com.eclipsesource.v8;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.TopLevel;
import org.mozilla.javascript.WrappedException;

/** A JS runtime; as an object it is the global scope. */
public class V8 extends V8Object {
    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setLanguageVersion(Context.VERSION_ES6);
            // interpreted, as on Android: large scripts stay clear of the JVM's method size limit
            cx.setInterpretedMode(true);
            cx.setInstructionObserverThreshold(10000);
            return cx;
        }

        @Override
        protected void observeInstructionCount(Context cx, int instructionCount) {
            V8 runtime = (V8) cx.getThreadLocal(V8.class);
            if (runtime != null && runtime.terminated) {
                throw new IllegalStateException("V8 execution terminated");
            }
        }
    };

    private final V8Locker locker = new V8Locker();
    private volatile boolean terminated;

    private V8() {
        super(null, null);
        runtime = this;
        Context cx = enter();
        try {
            js = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static V8 createV8Runtime() {
        return new V8();
    }

    @Override
    public V8 getRuntime() {
        return this;
    }

    public V8Locker getLocker() {
        return locker;
    }

    public V8Object registerJavaMethod(JavaCallback callback, String name) {
        return register(javaFunction(callback, null), name);
    }

    public V8Object registerJavaMethod(JavaVoidCallback callback, String name) {
        return register(javaFunction(null, callback), name);
    }

    private V8Object register(Scriptable function, String name) {
        Context cx = enter();
        try {
            ScriptableObject.putProperty(js, name, function);
        } finally {
            Context.exit();
        }
        return this;
    }

    /** Runs a classic script at global scope. */
    public void executeVoidScript(String script) {
        if (released) throw new IllegalStateException("Runtime released");
        Context cx = enter();
        try {
            cx.evaluateString(js, script, "script", 1, null);
        } finally {
            Context.exit();
        }
    }

    /** Stops the script that is running now, from any thread. */
    public void terminateExecution() {
        terminated = true;
    }

    public void release(boolean reportMemoryLeaks) {
        released = true;
    }

    Context enter() {
        Context cx = FACTORY.enterContext();
        cx.putThreadLocal(V8.class, this);
        return cx;
    }

    Scriptable javaFunction(final JavaCallback callback, final JavaVoidCallback voidCallback) {
        BaseFunction f = new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                V8Object receiver = (V8Object) toJava(thisObj == null ? js : thisObj);
                V8Array parameters = new V8Array(V8.this, cx.newArray(js, args.clone()));
                try {
                    if (voidCallback != null) {
                        voidCallback.invoke(receiver, parameters);
                        return org.mozilla.javascript.Undefined.instance;
                    }
                    return toJS(callback.invoke(receiver, parameters));
                } catch (RhinoException e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new WrappedException(e);
                }
            }
        };
        Context cx = enter();
        try {
            ScriptRuntime.setBuiltinProtoAndParent(f, js, TopLevel.Builtins.Function);
        } finally {
            Context.exit();
        }
        return f;
    }

    /** A JS value as J2V8 gives it to Java. */
    Object toJava(Object v) {
        if (v == null) return null;
        if (v == Scriptable.NOT_FOUND || v instanceof org.mozilla.javascript.Undefined) return new Undefined(this);
        if (v instanceof Boolean) return v;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            if (d == (int) d && !(d == 0 && 1 / d < 0)) return (int) d;
            return d;
        }
        if (v instanceof CharSequence) return v.toString();
        if (v instanceof Function) return new V8Function(this, (Scriptable) v);
        if (v instanceof NativeArray) return new V8Array(this, (Scriptable) v);
        if (v instanceof Scriptable) return new V8Object(this, (Scriptable) v);
        return v.toString();
    }

    /** A Java value as JS sees it. */
    static Object toJS(Object v) {
        if (v == null) return null;
        if (v instanceof V8Object.Undefined) return org.mozilla.javascript.Undefined.instance;
        if (v instanceof V8Value) return ((V8Value) v).js;
        if (v instanceof Integer || v instanceof Double || v instanceof Boolean || v instanceof String) return v;
        if (v instanceof Number) return ((Number) v).doubleValue();
        throw new IllegalArgumentException("Unsupported value for V8: " + v.getClass().getName());
    }

    static V8Object asObject(Object v, String what) {
        if (v == null || v instanceof V8Object) return (V8Object) v;
        throw new IllegalStateException("V8ResultUndefined: " + what + " is not an object");
    }
}
