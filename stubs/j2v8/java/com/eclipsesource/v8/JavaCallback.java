// Stand-in for J2V8's JavaCallback (com.eclipsesource.v8), written from this project's callers; see V8.java.
package com.eclipsesource.v8;

/** A Java function that JS can call; its result goes back to JS. */
public interface JavaCallback {
    Object invoke(V8Object receiver, V8Array parameters);
}
