/*
 * Under the Apptimize lock, it resets the cached values and instance state. If an engine exists,
 * it shuts that engine down, resets the registry, deletes the storage file, resets the error store
 * and starts again.
 */
package com.apptimize;

import android.content.Context;

import java.util.HashMap;

final class ResetTask implements Runnable {
    public void run() {
        synchronized (Apptimize.lock) {

            Apptimize.cachedValues = new HashMap<>();
            Apptimize.instanceState = null;

            // With no engine, only the cached values and instance state are cleared.
            if (Apptimize.engine == null) return;

            Context context = Apptimize.engine.getContext();
            // Context and key are captured before shutdown so the restart below reuses them.
            String appKey = Apptimize.engine.getKey();

            Apptimize.engine.shutdown();

            Registry.getInstance().reset(context);

            StorageLocator.getFile(context).delete();

            ErrorFormatter.reset(ContextHelper.getErrorStore(context));

            // start sequence again...
            Apptimize.startSequence(context, appKey, Identity.fromContext(context), Apptimize.engine.getOptions());
        }
    }
}
