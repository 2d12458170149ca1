/*
 * Runnable whose run does nothing; it holds a reference to its Core.
 */
package com.apptimize;

class NoOpRunnable implements Runnable {
    final Core outer;

    NoOpRunnable(Core outer) { this.outer = outer; }

    @Override
    public void run() {}
}
