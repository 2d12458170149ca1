/*
 * Error codes; ErrorReporter counts each one under its name.
 */
package com.apptimize;

public enum ErrorCode {
    INVALID_VARIABLE
}
