/*
 * Extends MessageBatch with ways to record a named event, a single name, a list of queued events
 * or a list of JSON objects.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface EventSink extends MessageBatch {
    void recordEvent(String name, String event);

    void recordName(String text);

    void recordItems(List<QueuedEvent> events);

    void recordJson(List<JSONObject> events);

}
