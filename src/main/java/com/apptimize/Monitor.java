package com.apptimize;

/**
 * Watches the images while it is active, so that loaded URIs are kept even offline.
 */
class Monitor {
    /**
     * Volatile so a change made on one thread is seen by the others.
     */
    volatile boolean active;

    boolean isActive() {
        return active;
    }
}
