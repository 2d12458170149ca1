package com.apptimize;

/**
 * Caller data that goes with a recorded event.
 */
public class EventData {
}
