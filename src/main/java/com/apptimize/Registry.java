/*
 * Hands out one Identity per Context from a single shared instance: the first request for a
 * context creates one with a random UUID, and later requests get that same object until reset
 * drops it.
 */
package com.apptimize;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps what belongs to each context: its identity.
 */
final class Registry {
    private static final Registry instance = new Registry();
    private final Map<Context, Identity> identities = new HashMap<>();

    static Registry getInstance() {
        return instance;
    }

    synchronized Identity getIdentity(Context context) {
        Identity identity = identities.get(context);
        if (identity == null) {
            identity = new Identity(UUID.randomUUID().toString());
            identities.put(context, identity);
        }
        return identity;
    }

    synchronized void reset(Context context) {
        identities.remove(context);
    }
}
