/*
 * Stamps the DelayedTask's lastRun with the current time under that task's lock, then runs the
 * wrapped task outside the lock.
 */
package com.apptimize;

class TaskRunnable implements Runnable {
    final DelayedTask outer;
    private final Runnable task;

    TaskRunnable(DelayedTask outer, Runnable task) {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (outer) {
            outer.lastRun = System.currentTimeMillis();
        }
        task.run();
    }
}
