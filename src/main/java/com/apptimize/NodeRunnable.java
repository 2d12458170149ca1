/*
 * Runnable that calls update on the node captured at construction, on whichever thread runs it.
 */
package com.apptimize;

class NodeRunnable implements Runnable {
    final EngineHost outer;
    final Node node;

    NodeRunnable(EngineHost outer, Node node) {
        this.outer = outer;
        this.node = node;
    }

    @Override
    public void run() {
        node.update();
    }
}
