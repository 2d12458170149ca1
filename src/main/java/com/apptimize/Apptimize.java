/*
 * Builds the running SDK inside one lock. startSequence makes an Engine from the context and a
 * DataStore for the identity's user, then wraps both, with a new ConfigStore, two SessionHandlers
 * and the options, in an ApptimizeCore that it publishes in the static engine field.
 */
package com.apptimize;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's facade: it starts the SDK and holds the running instance.
 */
public class Apptimize {
    static final Object lock = new Object();
    static Map<String, Object> cachedValues = new HashMap<>();
    static Object instanceState;
    public static ApptimizeCore engine;

    public interface OnExperimentRunListener {
        void onExperimentRun(ApptimizeTestInfo testInfo);
    }

    public static void startSequence(Context context, String appKey, Identity identity, ApptimizeOptions options) {
        // Holding the lock keeps two concurrent starts from interleaving; each completed start
        // replaces the previous core.
        synchronized (lock) {
            Engine sdkEngine = new Engine(context);
            DataStore dataStore = new DataStore(identity.getUserId());
            engine = new ApptimizeCore(dataStore, new ConfigStore(), sdkEngine, context, appKey,
                    new SessionHandler(), new SessionHandler(), options);
        }
    }
}
