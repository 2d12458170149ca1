package com.apptimize;

/**
 * When the current session began; a reset begins a new one.
 */
public class SessionState {
    /**
     * Volatile, so a reset on one thread is seen by readers on any other.
     */
    volatile long startTime = System.currentTimeMillis();

    public void reset() {
        startTime = System.currentTimeMillis();
    }
}
