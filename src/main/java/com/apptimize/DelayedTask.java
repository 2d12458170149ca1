/*
 * Wraps a runnable in a TaskRunnable and schedules it at a fixed delay on the given executor.
 * Cancel, pause, restart and setPeriod are all synchronized on the instance. Every reschedule
 * cancels the previous future first, so at most one schedule exists at a time. lastRun, seeded
 * from the optional since value, decides how soon the next run starts within the period.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DelayedTask {
    long lastRun;
    private final ScheduledExecutorService executor;
    private final Runnable task;

    private long period;
    private boolean active = true;
    private boolean cancelled;
    private ScheduledFuture<?> future;
    private boolean runImmediately;

    DelayedTask(ScheduledExecutorService executor, Runnable task, Long since) {
        this.task = new TaskRunnable(this, task);
        this.executor = executor;
        if (since != null) lastRun = since.longValue();
    }

    public synchronized void cancelTask() {
        if (cancelled) return;

        cancelFuture();
        cancelled = true;
    }

    public synchronized void pause() {
        // Acts only while active: it replaces any future with a fresh schedule and then clears
        // active. After that, restart and setPeriod reschedule instead of returning early.
        if (cancelled || !active) return;

        cancelFuture();
        schedule();
        active = false;
    }

    public synchronized void restart() {
        if (cancelled) return;
        // The flag is set even while active, so whichever schedule call comes next starts without
        // waiting for the elapsed-time delay.
        runImmediately = true;
        if (active) return;

        cancelFuture();
        schedule();
    }

    public synchronized void setPeriod(long period) {
        if (cancelled) return;
        this.period = period;

        // While active, the new period is only stored and takes effect at the next schedule call.
        if (active) return;

        cancelFuture();
        schedule();
    }

    private void cancelFuture() {
        if (future != null) { future.cancel(false); future = null; }
    }

    private void schedule() {
        if (runImmediately) {
            runImmediately = false;
            // When ErrorFormatter.enabled is false, the first run starts at once. Otherwise
            // control falls through to the elapsed-time delay below.
            if (!ErrorFormatter.enabled) { future = executor.scheduleWithFixedDelay(task, 0L, period, TimeUnit.MILLISECONDS); return; }
        }
        // The delay is the rest of the period since lastRun, clamped to the range 0 to period.
        // With a period of 5000 and a last run 2000 ms ago, the delay is 3000. A run 7000 ms ago
        // gives 0, and a lastRun in the future is capped at 5000.
        long initialDelay = period - (System.currentTimeMillis() - lastRun);
        if (initialDelay < 0) initialDelay = 0L;

        if (initialDelay > period) initialDelay = period;

        future = executor.scheduleWithFixedDelay(task, initialDelay, period, TimeUnit.MILLISECONDS);
    }
}
