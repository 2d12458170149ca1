package com.apptimize;

import java.util.concurrent.Executor;

/**
 * Runs its task on the executor each time it is run.
 */
public class ExecutorTask implements Runnable {
    private final Executor executor;
    private final Runnable task;

    ExecutorTask(Executor executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void run() {
        // Each run submits one more execution; the task runs wherever the executor puts it.
        executor.execute(task);
    }
}
