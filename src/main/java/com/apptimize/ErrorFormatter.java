/*
 * Turns a throwable into its stack-trace text for logging, and clears every entry in a given error
 * store.
 */
package com.apptimize;

import android.content.SharedPreferences;
import android.util.Log;

final class ErrorFormatter {
    static boolean enabled;

    private ErrorFormatter() {}

    static String format(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    static void reset(SharedPreferences errorStore) {
        errorStore.edit().clear().apply();
    }
}
