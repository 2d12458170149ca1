package com.apptimize;

/**
 * An event waiting in the pipeline for the next flush.
 */
public class QueuedEvent {
    final String name;
    final String event;

    /**
     * Both fields are kept exactly as given; neither is checked for null.
     */
    public QueuedEvent(String name, String event) {
        this.name = name;
        this.event = event;
    }
}
