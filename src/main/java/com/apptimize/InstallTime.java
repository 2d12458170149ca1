/*
 * Reads the first-install time, in milliseconds since the epoch, from an Android PackageInfo.
 */
package com.apptimize;

import android.content.pm.PackageInfo;

class InstallTime {
    public static long getFirstInstallTime(PackageInfo info) {
        return info.firstInstallTime;
    }
}
