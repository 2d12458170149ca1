package com.apptimize;

/**
 * The options a caller starts the SDK with; the core keeps them for a restart.
 */
public class ApptimizeOptions {
}
