package com.apptimize;

/**
 * The method that the hook probe hooks and then calls.
 */
class ProbeTarget {
    String a(String value) {
        return value;
    }

    /**
     * Calls a on a fresh instance, so a hook placed on a sees the call.
     */
    static void callProbe(String value) {
        new ProbeTarget().a(value);
    }
}
