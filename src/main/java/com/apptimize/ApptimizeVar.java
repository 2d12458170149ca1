package com.apptimize;

/**
 * A dynamic variable: its stored value, read through the core, or else its default.
 */
public class ApptimizeVar<T> {
    final String name;
    final Class<T> type;
    final T defaultValue;

    /**
     * Name, type and default are fixed once set; the fields are package-visible for the core.
     */
    public ApptimizeVar(String name, Class<T> type, T defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }
}
