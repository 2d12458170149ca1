package com.apptimize;

/**
 * Whether the SDK is online, and whether it caches every image or only the tracked ones.
 */
class Settings {
    /**
     * Online until set otherwise; cacheAll starts false. Volatile, so direct writes are seen by
     * every reader.
     */
    volatile boolean online = true;
    volatile boolean cacheAll;

    boolean isOnline() {
        return online;
    }

    boolean isCacheAll() {
        return cacheAll;
    }
}
