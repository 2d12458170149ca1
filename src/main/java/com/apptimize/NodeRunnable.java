package com.apptimize;

class NodeRunnable implements Runnable {
    final Owner outer;
    final Node node;

    NodeRunnable(Owner outer, Node node) {
        this.outer = outer;
        this.node = node;
    }

    @Override
    public void run() {
        node.update();
    }
}
