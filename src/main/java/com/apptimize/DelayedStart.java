/*
 * When run, it invokes StartHost's static handler through HookInvoker, with a StartAction wrapping
 * this instance.
 */
package com.apptimize;

class DelayedStart implements Runnable {
    final StartHost outer;

    DelayedStart(StartHost outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        HookInvoker.invoke(StartHost.handler, new StartAction(this));
    }
}
