// Stand-in for J2V8's JavaVoidCallback (com.eclipsesource.v8), written from this project's callers; see V8.java.
package com.eclipsesource.v8;

/** A Java function that JS can call; JS receives undefined. */
public interface JavaVoidCallback {
    void invoke(V8Object receiver, V8Array parameters);
}
