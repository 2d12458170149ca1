/*
 * Backs an EventSink with a JSON file that holds one object whose events array lists entries of a
 * name and an event. The constructor loads that array if the file exists. The record methods only
 * append in memory, and nothing reaches disk until flush rewrites the whole file from getState.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The persistence's event sink: it reads the file's events when opened, records more in memory
 * and writes them all back on flush.
 */
class FileEventSink implements EventSink {
    private static final String EVENTS = "events";
    private static final String NAME = "name";
    private static final String EVENT = "event";

    private final File file;
    private final List<JSONObject> events = new ArrayList<>();

    FileEventSink(File file) {
        this.file = file;
        // If the file is missing, the sink starts empty.
        if (!file.exists()) return;
        try {
            JSONArray stored = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray(EVENTS);
            for (int i = 0; i < stored.length(); i++) {
                events.add(stored.getJSONObject(i));
            }
        } catch (IOException e) {
            // I/O failures and malformed JSON both come out unchecked, so opening a sink can
            // throw.
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void recordEvent(String name, String event) {
        try {
            events.add(new JSONObject().put(NAME, name).put(EVENT, event));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void recordName(String text) {
        // org.json's put with a null value removes the key, so this entry has no event key, and
        // lookup gives null for it.
        recordEvent(text, null);
    }

    @Override
    public void recordItems(List<QueuedEvent> items) {
        for (QueuedEvent item : items) {
            recordEvent(item.name, item.event);
        }
    }

    @Override
    public void recordJson(List<JSONObject> jsonEvents) {
        events.addAll(jsonEvents);
    }

    @Override
    public void flush() {
        try {
            // Writes every entry, including those loaded at open, so repeated flushes replace the
            // file rather than duplicate entries.
            Files.write(file.toPath(), getState().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void clear() {
        // Only the memory is cleared; the file keeps its entries until the next flush overwrites
        // it.
        events.clear();
    }

    // The event of the latest entry with this name.
    @Override
    public String lookup(String name) {
        // Walks backward so the newest match wins; for entries (a,1) then (a,2), lookup("a") gives
        // "2".
        for (int i = events.size() - 1; i >= 0; i--) {
            if (name.equals(events.get(i).optString(NAME, null))) {
                return events.get(i).optString(EVENT, null);
            }
        }
        return null;
    }

    @Override
    public List<JSONObject> getJsonEvents() {
        // A new list, so callers cannot add or remove the sink's entries, though the JSONObjects
        // in it are the same objects.
        return new ArrayList<>(events);
    }

    @Override
    public int size() {
        return events.size();
    }

    @Override
    public JSONObject getState() {
        try {
            return new JSONObject().put(EVENTS, new JSONArray(events));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
