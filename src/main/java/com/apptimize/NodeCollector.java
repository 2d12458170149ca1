/*
 * Collects nodes in the order they are added; getResult returns the live list, not a copy.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class NodeCollector {
    private final List<Node> nodes = new ArrayList<>();

    static NodeCollector create() {
        return new NodeCollector();
    }

    void add(Node node) {
        nodes.add(node);
    }

    List<Node> getResult() {
        return nodes;
    }
}
