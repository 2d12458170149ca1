/*
 * The static methods log at a fixed level under a caller's tag. The instance method is reached
 * through Engine.getLogger and pairs a message with a detail text, such as a formatted stack
 * trace.
 */
package com.apptimize;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log; an instance logs the engine's messages.
 */
public class Logger {
    static int count;

    static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    static void info(String tag, String message) {
        Log.i(tag, message);
    }

    static void error(String tag, String message) {
        Log.e(tag, message);
    }

    static void errorWithException(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /**
     * Gives the same output as errorWithException.
     */
    static void exception(String tag, String message, Throwable throwable) {
        errorWithException(tag, message, throwable);
    }

    /**
     * Logs at warning level, with the detail on the line after the message.
     */
    public void log(String tag, String message, String detail) {
        Log.w(tag, message + "\n" + detail);
    }
}
