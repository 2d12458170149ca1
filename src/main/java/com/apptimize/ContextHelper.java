/*
 * Opens the app-private SharedPreferences named sdk_errors, where Engine's ErrorReporter keeps its
 * counts.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

final class ContextHelper {
    private ContextHelper() {}

    static SharedPreferences getErrorStore(Context context) {
        return context.getSharedPreferences("sdk_errors", Context.MODE_PRIVATE);
    }
}
