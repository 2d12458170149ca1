package com.apptimize;

/**
 * A scope of stored values: each instance keeps its own values apart from every other scope.
 */
public class Scope {
}
