/*
 * Throws unless the caller is on the thread that the factory in Threads last created.
 */
package com.apptimize;

public class ThreadGuard {
    public void check() {
        if (Thread.currentThread() != Threads.thread) {
            throw new IllegalStateException("Not on the engine thread: " + Thread.currentThread().getName());
        }
    }
}
