// Stand-in for J2V8's V8Function (com.eclipsesource.v8), written from this project's callers; see V8.java.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/** A handle on a JS function. Calling a closed handle throws, as J2V8 does. */
public class V8Function extends V8Object {

    /** A JS function that runs the Java callback. */
    public V8Function(V8 runtime, JavaCallback callback) {
        super(runtime, runtime.javaFunction(callback, null));
    }

    V8Function(V8 runtime, Scriptable js) {
        super(runtime, js);
    }

    /** Calls the function with receiver as this and the array's elements as its arguments. */
    public Object call(V8Object receiver, V8Array parameters) {
        if (released) throw new IllegalStateException("Object released");
        Context cx = runtime.enter();
        try {
            Scriptable self = receiver == null || receiver.isUndefined() ? runtime.js : receiver.js;
            Object[] args = parameters == null ? new Object[0] : cx.getElements(parameters.js);
            return runtime.toJava(((Function) js).call(cx, runtime.js, self, args));
        } finally {
            Context.exit();
        }
    }
}
