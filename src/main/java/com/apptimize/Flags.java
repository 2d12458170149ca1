/*
 * Two process-wide static switches.
 */
package com.apptimize;

final class Flags {
    static boolean enabled;
    static boolean hooksDisabled;

    private Flags() {}
}
