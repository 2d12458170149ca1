package com.apptimize;

import android.content.Context;

import java.io.File;

final class StorageLocator {
    private StorageLocator() {}

    // The directory that the hook library works in.
    static File getDirectory(Context context) {
        // Under the app's private files directory; only the path is built, nothing is created.
        return new File(context.getFilesDir(), "sdk_hooks");
    }

    // The file that keeps the persisted events.
    static File getFile(Context context) {
        // Same files directory. Only the path is built; the file is not created here.
        return new File(context.getFilesDir(), "sdk_events.json");
    }
}
