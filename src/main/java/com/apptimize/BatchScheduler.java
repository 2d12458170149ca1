/*
 * Buffers queued events in memory and writes them in batches to a sink opened from the provider's
 * persistence. create schedules a FlushTask on the given executor with a first delay of 2000 ms
 * and the same fixed delay between runs. cancel stops that schedule without interrupting a run
 * already in progress. Each method that touches the pending list first runs the engine's thread
 * guard check, because a LinkedList has no synchronization of its own.
 */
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
    private Engine engine;

    private BatchScheduler(ComponentProvider provider, Engine engine) {
        this.provider = provider;
        this.engine = engine;
    }

    public static BatchScheduler create(ComponentProvider provider, Engine engine, ScheduledExecutorService executor) {
        BatchScheduler batch = new BatchScheduler(provider, engine);
        batch.future = executor.scheduleWithFixedDelay(new FlushTask(engine, batch), 2000L, 2000L, TimeUnit.MILLISECONDS);
        return batch;
    }

    public void cancel() {
        future.cancel(false);
    }

    public void add(QueuedEvent event) {
        engine.getThreadGuard().check();

        pending.add(event);
    }

    public int size() {
        engine.getThreadGuard().check();

        return pending.size();
    }

    public void flush() {
        engine.getThreadGuard().check();

        // With nothing pending it returns at once, so no sink is opened for an empty batch.
        if (pending.isEmpty()) return;
        EventSink sink = provider.getPersistence().openSink();
        try {
            sink.recordItems(pending);
            sink.flush();
        } finally {
            sink.clear();
        }
        // This line is reached only if recordItems and flush both succeed. An exception still
        // clears the sink but leaves the events pending for a later flush.
        pending.clear();
    }

    public void drainTo(EventSink sink) {
        engine.getThreadGuard().check();

        // Copies the pending events into a sink the caller supplies, without clearing the pending
        // list or flushing that sink.
        if (!pending.isEmpty()) sink.recordItems(pending);
    }

    public void clear() {
        engine.getThreadGuard().check();

        pending.clear();
    }
}
