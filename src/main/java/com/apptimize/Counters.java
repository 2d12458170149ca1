/*
 * Passes error reports with a throwable straight to Logger.errorWithException.
 */
package com.apptimize;

final class Counters {
    static int count;

    private Counters() {}

    static void error(String tag, String message, Throwable throwable) {
        Logger.errorWithException(tag, message, throwable);
    }
}
