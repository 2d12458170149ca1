package com.apptimize;

import android.content.SharedPreferences;

/**
 * Counts each reported error code in the error store.
 */
public class ErrorReporter {
    private final SharedPreferences store;

    ErrorReporter(SharedPreferences store) {
        this.store = store;
    }

    /**
     * Synchronized so concurrent reports here lose no increment: a count of 3 becomes 4.
     */
    public synchronized void report(ErrorCode code) {
        store.edit().putInt(code.name(), store.getInt(code.name(), 0) + 1).apply();
    }
}
