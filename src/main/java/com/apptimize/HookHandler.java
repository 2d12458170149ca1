package com.apptimize;

import java.lang.reflect.Method;

/**
 * Handles the calls of one hooked method in place of its listeners.
 */
public interface HookHandler {
    /**
     * Gets no argument array, unlike HookListener.onCall.
     */
    Object handle(Method method, Object self, Object returnValue);
}
