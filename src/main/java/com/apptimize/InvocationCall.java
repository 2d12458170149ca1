package com.apptimize;

import java.lang.reflect.Method;

/**
 * One call of a hooked method, handed to the hooks' dispatch.
 */
class InvocationCall {
    private final Object self;
    private final Method method;
    private final Object result;
    private final Object[] args;

    InvocationCall(Object self, Method method, Object result, Object[] args) {
        this.self = self;
        this.method = method;
        this.result = result;
        this.args = args;
    }

    Object call() {
        // Each call dispatches again with the same self, method, result and arguments; HookInvoker
        // catches runtime failures.
        return MethodHooks.dispatchCall(self, method, result, args);
    }
}
