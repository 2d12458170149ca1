package com.apptimize;

import android.os.Handler;

final class HookInvoker {
    private HookInvoker() {}

    static void invoke(Handler handler, Runnable action) {
        // The action runs later on the handler's looper thread, never inside this call.
        handler.post(action);
    }

    // A failing call is logged and the fallback comes back in place of its result.
    static Object invoke(String tag, Object fallback, InvocationCall call) {
        try {
            return call.call();
        } catch (RuntimeException e) {
            Logger.errorWithException(tag, "Hooked call failed", e);
            return fallback;
        }
    }
}
