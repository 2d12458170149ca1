package com.apptimize;

/**
 * A stored string, with the default that the string variable it serves must declare.
 */
public class StringValue extends StoredValue {
    private final String defaultString;

    /**
     * The stored string serves only a variable whose default equals defaultString. On a mismatch
     * the variable's default is given.
     */
    public StringValue(String value, String defaultString, boolean usesDefault) {
        super(String.class, value, usesDefault);
        this.defaultString = defaultString;
    }

    public String getDefaultString() {
        return defaultString;
    }
}
