/*
 * Creates timers, delayed tasks and executor tasks bound to the shared Threads.executor, reads the
 * system clock and submits runnables. Its public non-final methods give one overridable place for
 * time and scheduling.
 */
package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class TaskFactory {
    public Timer createTimer() {
        return new Timer();
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public DelayedTask createDelayedTask(Runnable task, Long since) {
        return new DelayedTask(Threads.executor, task, since);
    }

    public ExecutorTask createTask(Runnable task) {
        return new ExecutorTask(Threads.executor, task);
    }

    public void submit(ExecutorService executor, Runnable task) {
        // The returned Future is discarded, so an exception thrown by the task is not reported
        // here.
        executor.submit(task);
    }
}
