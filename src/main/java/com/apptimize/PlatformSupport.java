/*
 * Sorts the running Android API level into ranges that do not overlap: base up to 20, primary 21
 * to 23, secondary 24 to 25, fallback from 26 on.
 */
package com.apptimize;

import android.os.Build;

/**
 * The platform versions that the hook libraries are built for.
 */
final class PlatformSupport {
    private PlatformSupport() {}

    static boolean isPrimaryVersion(Engine engine) {
        // LOLLIPOP is API 21 and M is API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }

    static boolean isSecondaryVersion(Engine engine) {
        // N and N_MR1 are APIs 24 and 25.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    static boolean isBaseVersion(Engine engine) {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH;
    }

    static boolean isFallbackVersion(Engine engine) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * For example, release 8.0.0 on API 26 gives "8.0.0 (API 26)".
     */
    static String versionName() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
