/*
 * Everything handed to the executor runs in order on one daemon thread, which the factory records
 * so that ThreadGuard can compare the caller against it.
 */
package com.apptimize;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The engine's thread: one scheduled executor that runs the SDK's background work.
 */
final class Threads {
    static volatile Thread thread;
    static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread engineThread = new Thread(runnable, "sdk-engine");
            engineThread.setDaemon(true);
            // Recorded before the executor starts the thread, so a guard check made on that thread
            // already matches.
            thread = engineThread;
            return engineThread;
        }
    });

    private Threads() {}
}
