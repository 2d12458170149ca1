/*
 * Logs an event under Core's tag, with the event and detail joined without a separator.
 */
package com.apptimize;

class EventLog {
    void record(String event, String detail) {
        Logger.info(Core.logTag, event + detail);
    }
}
