package com.apptimize;

final class NativeSetup {
    private NativeSetup() {}

    // The hook library works in its own directory, which must be there before it loads.
    static void prepare(Engine engine) {
        // mkdirs also creates parents; an existing directory is left as it is.
        StorageLocator.getDirectory(engine.getContext()).mkdirs();
    }
}
