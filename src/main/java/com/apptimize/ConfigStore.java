package com.apptimize;

/**
 * The configuration that the core holds beside its data store.
 */
public class ConfigStore {
}
