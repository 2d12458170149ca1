/*
 * Each factory fills exactly one field and leaves the other null, so a null from one getter tells
 * the caller that the entry holds the other kind.
 */
package com.apptimize;

import java.util.List;

/**
 * A keyed store's entry: either a function or a list of components.
 */
final class StoredEntry {
    private final ComponentFunction function;
    private final List<Component> components;

    /**
     * Private, so entries come only from the two factories.
     */
    private StoredEntry(ComponentFunction function, List<Component> components) {
        this.function = function;
        this.components = components;
    }

    static StoredEntry of(ComponentFunction function) {
        return new StoredEntry(function, null);
    }

    static StoredEntry of(List<Component> components) {
        return new StoredEntry(null, components);
    }

    ComponentFunction getFunction() {
        return function;
    }

    List<Component> getComponents() {
        return components;
    }
}
