// Stand-in for J2V8's V8Value (com.eclipsesource.v8), written from this project's callers; see V8.java.
package com.eclipsesource.v8;

import org.mozilla.javascript.Scriptable;

/** A handle on a JS value of one runtime. Closing a handle is safe any number of times. */
public abstract class V8Value {
    V8 runtime;
    Scriptable js;
    boolean released;

    V8Value(V8 runtime, Scriptable js) {
        this.runtime = runtime;
        this.js = js;
    }

    public V8 getRuntime() {
        return runtime;
    }

    public void close() {
        released = true;
    }
}
