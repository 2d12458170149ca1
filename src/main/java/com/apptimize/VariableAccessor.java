/*
 * Static readers for an ApptimizeVar's name, type and default, each returning the field as it is
 * held.
 */
package com.apptimize;

final class VariableAccessor {
    private VariableAccessor() {}

    static Object getDefaultValue(ApptimizeVar<?> var) {
        return var.defaultValue;
    }

    static String getKey(ApptimizeVar<?> var) {
        return var.name;
    }

    static Class<?> getType(ApptimizeVar<?> var) {
        return var.type;
    }

    // Only a string variable has a default string.
    static String getDefaultString(ApptimizeVar<?> var) {
        // A Double variable defaulting to 1.5 gives null; a String variable defaulting to "Hello"
        // gives "Hello".
        return var.type == String.class ? (String) var.defaultValue : null;
    }
}
