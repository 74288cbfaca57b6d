// Stand-in for J2V8's V8ArrayBuffer (com.eclipsesource.v8), written from this project's callers; see V8.java.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;

import java.nio.ByteBuffer;

/** A JS ArrayBuffer holding a copy of the buffer's bytes from its position to its limit. */
public class V8ArrayBuffer extends V8Value {
    public V8ArrayBuffer(V8 runtime, ByteBuffer data) {
        super(runtime, null);
        ByteBuffer src = data.duplicate();
        Context cx = runtime.enter();
        try {
            js = cx.newObject(runtime.js, "ArrayBuffer", new Object[]{src.remaining()});
            src.get(((NativeArrayBuffer) js).getBuffer());
        } finally {
            Context.exit();
        }
    }
}
