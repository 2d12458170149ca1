/*
 * Builds the SDK's services from the app context. The error reporter writes to the sdk_errors
 * preferences. The pipeline is a BatchScheduler made from an EngineHost for the same context, this
 * engine and the static executor Threads.executor.
 */
package com.apptimize;

import android.content.Context;

/**
 * The running SDK's services: the event pipeline, the error reporter, the thread guard and
 * the logger.
 */
public class Engine {
    private final Context context;
    private final BatchScheduler pipeline;
    private final ErrorReporter errorReporter;
    private final ThreadGuard threadGuard = new ThreadGuard();
    private final Logger logger = new Logger();

    public Engine(Context context) {
        this.context = context;
        errorReporter = new ErrorReporter(ContextHelper.getErrorStore(context));
        // The scheduler is given this engine before the constructor returns, so it must not depend
        // on fields set after this line.
        pipeline = BatchScheduler.create(new EngineHost(context), this, Threads.executor);
    }

    public Context getContext() {
        return context;
    }

    public BatchScheduler getPipeline() {
        return pipeline;
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    public ThreadGuard getThreadGuard() {
        return threadGuard;
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Cancels only the pipeline; the other services stay usable.
     */
    public void shutdown() {
        pipeline.cancel();
    }
}
