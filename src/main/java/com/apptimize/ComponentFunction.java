package com.apptimize;

/**
 * A function that a keyed store holds in place of a list of components.
 */
public interface ComponentFunction {
}
