package com.apptimize;

/**
 * A value kept in the data store, with its type and whether it stands for the default.
 */
public class StoredValue {
    private final Class<?> type;
    private final Object value;
    private final boolean usesDefault;

    /**
     * The type is kept apart from the value, so a null value still has a type.
     */
    public StoredValue(Class<?> type, Object value, boolean usesDefault) {
        this.type = type;
        this.value = value;
        this.usesDefault = usesDefault;
    }

    public Class<?> getType() {
        return type;
    }

    /**
     * When true, a variable read gives its default: a stored 9.0 under default 1.5 reads as 1.5.
     */
    public boolean usesDefault() {
        return usesDefault;
    }

    public Object getValue() {
        return value;
    }
}
