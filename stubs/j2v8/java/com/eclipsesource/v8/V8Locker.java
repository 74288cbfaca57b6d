// Stand-in for J2V8's V8Locker (com.eclipsesource.v8), written from this project's callers; see V8.java.
package com.eclipsesource.v8;

/** Records which thread owns the runtime; the creating thread owns it first. */
public class V8Locker {
    private Thread owner = Thread.currentThread();

    V8Locker() {
    }

    public synchronized void acquire() {
        if (owner != null && owner != Thread.currentThread()) {
            throw new IllegalStateException("Invalid V8 thread access: the runtime is locked by " + owner.getName());
        }
        owner = Thread.currentThread();
    }

    public synchronized void release() {
        if (owner != null && owner != Thread.currentThread()) {
            throw new IllegalStateException("Invalid V8 thread access: the runtime is locked by " + owner.getName());
        }
        owner = null;
    }
}
