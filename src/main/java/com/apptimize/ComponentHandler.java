/*
 * Sends an envelope by two routes, each taking a Runnable callback.
 */
package com.apptimize;

public interface ComponentHandler {
    void send(Envelope envelope, Runnable cb);

    void sendDirect(Envelope envelope, Runnable cb);
}
