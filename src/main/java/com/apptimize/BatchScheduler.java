package com.apptimize;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Collects queued events and periodically flushes them as a batch.
 */
public class BatchScheduler {
    private final List<QueuedEvent> pending = new LinkedList<>();
    private ScheduledFuture<?> future;
    private final ComponentProvider provider;
    private Engine config;

    private BatchScheduler(ComponentProvider provider, Engine config) {
        this.provider = provider;
        this.config = config;
    }

    public static BatchScheduler create(ComponentProvider provider, Engine config, ScheduledExecutorService executor) {
        BatchScheduler batch = new BatchScheduler(provider, config);
        batch.future = executor.scheduleWithFixedDelay(new FlushTask(config, batch), 2000L, 2000L, TimeUnit.MILLISECONDS);
        return batch;
    }

    public void cancel() {
        future.cancel(false);
    }

    public void add(QueuedEvent event) {
        config.getThreadGuard().check();

        pending.add(event);
    }

    public int size() {
        config.getThreadGuard().check();

        return pending.size();
    }

    public void flush() {
        config.getThreadGuard().check();

        if (pending.isEmpty()) return;
        EventSink sink = provider.getPersistence().openSink();
        try {
            sink.recordItems(pending);
            sink.flush();
        } finally {
            sink.clear();
        }
        pending.clear();
    }

    public void drainTo(EventSink sink) {
        config.getThreadGuard().check();

        if (!pending.isEmpty()) sink.recordItems(pending);
    }

    public void clear() {
        config.getThreadGuard().check();

        pending.clear();
    }
}
