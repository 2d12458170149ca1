package com.apptimize;

/**
 * The hook library's adapter on runtimes from API 20 on.
 */
class DexHookEngine extends HookEngine {
    DexHookEngine(Class<?> library, Engine engine) {
        super(library, engine);
    }

    // Whether the library asks for its alternate native libraries.
    boolean usesAlternateLibraries() {
        // A failed or missing call returns null, which counts as false here.
        return Boolean.TRUE.equals(call("usesAlternateLibraries", new Class<?>[0]));
    }
}
