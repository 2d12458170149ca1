package com.apptimize;

/**
 * Tracks one kind of session boundary; its state is reset when the sessions are.
 */
public class SessionHandler {
    /**
     * Made along with the handler, so its start time is the handler's creation time.
     */
    private final SessionState state = new SessionState();

    public SessionState getState() {
        return state;
    }
}
