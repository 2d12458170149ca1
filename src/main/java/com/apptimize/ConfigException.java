/*
 * A checked exception that carries a message about configuration.
 */
package com.apptimize;

public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
