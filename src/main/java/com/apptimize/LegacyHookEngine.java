package com.apptimize;

/**
 * The hook library's adapter on runtimes before API 20.
 */
class LegacyHookEngine extends HookEngine {
    /**
     * Adds nothing to HookEngine; the shared reflective calls serve these runtimes.
     */
    LegacyHookEngine(Class<?> library, Engine engine) {
        super(library, engine);
    }
}
