package com.apptimize;

/**
 * The pipeline's periodic flush; a failure is logged and the next run tries again.
 */
class FlushTask implements Runnable {
    private final Engine engine;
    private final BatchScheduler batch;

    FlushTask(Engine engine, BatchScheduler batch) {
        this.engine = engine;
        this.batch = batch;
    }

    @Override
    public void run() {
        try {
            batch.flush();
        } catch (RuntimeException e) {
            engine.getLogger().log(FlushTask.class.getSimpleName(), "Flush failed", ErrorFormatter.format(e));
        }
    }
}
