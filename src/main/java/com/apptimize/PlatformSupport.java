package com.apptimize;

import android.os.Build;

/**
 * The platform versions that the hook libraries are built for.
 */
final class PlatformSupport {
    private PlatformSupport() {}

    static boolean isPrimaryVersion(Engine engine) {
        return Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 23;
    }

    static boolean isSecondaryVersion(Engine engine) {
        return Build.VERSION.SDK_INT == 24 || Build.VERSION.SDK_INT == 25;
    }

    static boolean isBaseVersion(Engine engine) {
        return Build.VERSION.SDK_INT <= 20;
    }

    static boolean isFallbackVersion(Engine engine) {
        return Build.VERSION.SDK_INT >= 26;
    }

    static String versionName() {
        return Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
