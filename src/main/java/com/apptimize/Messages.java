/*
 * Builds keys and quotes them for messages.
 */
package com.apptimize;

final class Messages {
    static int mode;

    private Messages() {}

    static String formatKey(String prefix, String qualifier, String name) {
        // A null qualifier is left out: ("p.", null, "x") gives "p.x", and ("p.", "q.", "x") gives
        // "p.q.x".
        return qualifier == null ? prefix + name : prefix + qualifier + name;
    }

    static String describe(String key) {
        return "'" + key + "'";
    }
}
