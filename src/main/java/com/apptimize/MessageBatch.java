/*
 * Batch of messages that can be flushed, cleared, queried by name, sized, and exported as JSON
 * events or as state.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface MessageBatch {
    void flush();

    void clear();

    String lookup(String name);

    List<JSONObject> getJsonEvents();

    int size();

    JSONObject getState();

}
