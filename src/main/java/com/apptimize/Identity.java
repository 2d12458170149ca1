package com.apptimize;

import android.content.Context;

/**
 * The user of the app on this context.
 */
public final class Identity {
    private final String userId;

    Identity(String userId) {
        this.userId = userId;
    }

    public static Identity fromContext(Context context) {
        // Asks the Registry singleton for the identity of this context.
        return Registry.getInstance().getIdentity(context);
    }

    public String getUserId() {
        return userId;
    }
}
