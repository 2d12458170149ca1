/*
 * Keeps one user's values by name, values grouped per Scope, events ordered by time and info on
 * the tests that ran, each map touched only under the instance's monitor. The getters for scoped
 * values, test infos and events return copies, so callers never change the live maps. markAccessed
 * turns a stored TestRequest into test info and then tells the listener.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the user's stored values, scoped values, recorded events and the tests that ran.
 */
public class DataStore {
    private final String userId;
    private final Map<String, StoredValue> values = new HashMap<>();
    private final Map<Scope, Map<String, Object>> scopedValues = new HashMap<>();
    private final TreeMap<Long, Map<String, Object>> eventsByTime = new TreeMap<>();
    private final Map<String, ApptimizeTestInfo> testInfos = new HashMap<>();
    private Apptimize.OnExperimentRunListener experimentListener;

    public DataStore(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public synchronized StoredValue getStoredValue(String key) {
        return values.get(key);
    }

    // A test request that is accessed has run: its test info is kept and the listener told.
    public void markAccessed(String key) {
        // Declared outside the synchronized block so the listener can be called after the monitor
        // is released.
        final ApptimizeTestInfo testInfo;
        final Apptimize.OnExperimentRunListener listener;
        synchronized (this) {
            StoredValue value = values.get(key);
            // A missing key gives null, which fails instanceof, so it returns like any non-test
            // value, with nothing recorded and no one told.
            if (!(value instanceof TestRequest)) return;
            TestRequest request = (TestRequest) value;
            testInfo = new ApptimizeTestInfo(request.getTestName(), request.getMethodName());
            // Keyed by test name, so a later run of the same test replaces its earlier info.
            testInfos.put(request.getTestName(), testInfo);
            listener = experimentListener;
        }
        // Runs without the store's monitor, so other threads are not blocked while the listener
        // works.
        if (listener != null) listener.onExperimentRun(testInfo);
    }

    public synchronized void clearValue(String name) {
        values.remove(name);
    }

    public void storeDouble(String name, double value) {
        putDouble(name, value);
    }

    public void putDouble(String name, double value) {
        putValue(name, value);
    }

    public synchronized void putValue(String name, Object value) {
        // A value that is not already a StoredValue is wrapped with its runtime class and false; a
        // null value throws NullPointerException at getClass().
        values.put(name, value instanceof StoredValue ? (StoredValue) value : new StoredValue(value.getClass(), value, false));
    }

    public synchronized void putScopedValue(Scope scope, String name, Object value) {
        Map<String, Object> scoped = scopedValues.get(scope);
        // The map for a scope is made on its first put.
        if (scoped == null) {
            scoped = new HashMap<>();
            scopedValues.put(scope, scoped);
        }
        scoped.put(name, value);
    }

    public synchronized void putScopedValues(Scope scope, Map<String, Object> newValues) {
        for (Map.Entry<String, Object> entry : newValues.entrySet()) {
            // putScopedValue takes the monitor again; Java monitors are reentrant, so the nested
            // lock does not block.
            putScopedValue(scope, entry.getKey(), entry.getValue());
        }
    }

    public synchronized void clearScope(Scope scope) {
        scopedValues.remove(scope);
    }

    public synchronized Map<String, Object> getScopedValues(Scope scope) {
        Map<String, Object> scoped = scopedValues.get(scope);
        // A scope that has no values gives a fresh empty map, never null.
        return scoped == null ? new HashMap<String, Object>() : new HashMap<>(scoped);
    }

    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        return new HashMap<>(testInfos);
    }

    // Events are keyed by their time; one that meets a taken millisecond moves to the next free one.
    public synchronized void recordEvent(String name, EventData eventData, Map<String, Object> metadata) {
        long time = System.currentTimeMillis();
        // Example: now is 1000 and keys 1000 and 1001 are taken, so the event is stored at 1002.
        while (eventsByTime.containsKey(time)) {
            time++;
        }
        Map<String, Object> event = new HashMap<>();
        event.put("name", name);
        event.put("data", eventData);
        event.put("metadata", metadata);
        eventsByTime.put(time, event);
    }

    public synchronized Map<Long, Map<String, Object>> getEventsByTime() {
        // The TreeMap copy keeps the events in ascending time order.
        return new TreeMap<>(eventsByTime);
    }

    public synchronized void setExperimentListener(Apptimize.OnExperimentRunListener listener) {
        // Holds one listener at a time; null turns notification off, since markAccessed checks for
        // it.
        experimentListener = listener;
    }
}
