package com.apptimize;

/**
 * A component that a keyed store or a component tree holds.
 */
public class Component {
}
