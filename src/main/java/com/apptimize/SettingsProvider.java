/*
 * Owns one Settings object, made with the provider and returned on every call.
 */
package com.apptimize;

class SettingsProvider {
    private final Settings settings = new Settings();

    Settings getSettings() {
        return settings;
    }
}
