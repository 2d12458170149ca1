/*
 * Stores one StoredEntry per key, built by StoredEntry.of from either a function or a component
 * list. Putting either kind replaces whatever the key held, and lookups return null for absent
 * keys. Weak keys are used only when they are requested and Flags.enabled is false.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Maps keys to either a function or a list of components, optionally holding the keys weakly.
 */
class KeyedStore<K> {
    final Map<K, StoredEntry> entries;

    public KeyedStore(boolean weakKeys) {
        if (weakKeys && !Flags.enabled) {
            entries = new WeakHashMap<K, StoredEntry>();
        } else {
            entries = new HashMap<K, StoredEntry>();
        }
    }

    public ComponentFunction getFunction(K key) {
        StoredEntry entry = entries.get(key);

        if (entry != null) return entry.getFunction();
        return null;
    }

    public void putFunction(K key, ComponentFunction functionImpl) {
        entries.put(key, StoredEntry.of(functionImpl));
    }

    public List<Component> getComponents(K key) {
        StoredEntry entry = entries.get(key);

        if (entry != null) return entry.getComponents();
        return null;
    }

    public void putComponents(K key, List<Component> components) {
        entries.put(key, StoredEntry.of(components));
    }

    public void remove(K key) {
        entries.remove(key);
    }

    public Collection<ComponentFunction> collectFunctions() {
        boolean enabled = Flags.enabled;
        Collection<ComponentFunction> result = new ArrayList<ComponentFunction>();
        for (StoredEntry entry : entries.values()) {
            // Entries whose function is null are skipped.
            if (entry.getFunction() != null) result.add(entry.getFunction());
            // When Flags.enabled is true, at most the first entry in map iteration order is
            // examined.
            if (enabled) break;
        }
        return result;
    }

    public Set<K> keys() {
        // Returns the map's live key view. Removals through it change the store, and with weak
        // keys its contents can shrink between calls.
        return entries.keySet();
    }
}
