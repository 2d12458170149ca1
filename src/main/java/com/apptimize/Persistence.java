package com.apptimize;

import java.io.File;

/**
 * Keeps the events in one file; each sink that it opens starts from what the file holds.
 */
public class Persistence {
    private final File file;

    Persistence(File file) {
        this.file = file;
    }

    public EventSink openSink() {
        // Each call reads the file again, so two sinks hold separate lists.
        return new FileEventSink(file);
    }
}
