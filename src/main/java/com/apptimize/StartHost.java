package com.apptimize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts the SDK without holding up its caller: the start is handed to the engine thread and
 * from there to the main thread, where the start sequence runs.
 */
public class StartHost {
    /**
     * Bound to the main looper, so posted work runs on the main thread whichever thread posts it.
     */
    static final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String appKey;
    private final ApptimizeOptions options;

    public StartHost(Context context, String appKey, ApptimizeOptions options) {
        this.context = context;
        this.appKey = appKey;
        this.options = options;
    }

    /**
     * Returns at once. The start runs only when the single engine thread reaches this task.
     */
    public void start() {
        Threads.executor.execute(new DelayedStart(this));
    }

    void startSdk() {
        // The identity is looked up from the context when the start runs, not when the host is
        // built.
        Apptimize.startSequence(context, appKey, Identity.fromContext(context), options);
    }
}
