package com.apptimize;

/**
 * Supplies the persistence layer.
 */
public interface ComponentProvider {
    Persistence getPersistence();

}
