/*
 * When run, calls startSdk on the object that its DelayedStart holds as outer.
 */
package com.apptimize;

class StartAction implements Runnable {
    final DelayedStart outer;

    StartAction(DelayedStart outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.startSdk();
    }
}
