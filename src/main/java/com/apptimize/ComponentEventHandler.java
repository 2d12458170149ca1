/*
 * For a BatchEnvelope, it walks each group's elements and their nested groups depth-first,
 * collecting element nodes, and hands the result to the host before running the callback. Other
 * envelopes, and sendDirect, only run the callback. The static counter is incremented at
 * construction when Counters.count is nonzero. While it is nonzero, every loop here stops after
 * its first item.
 */
package com.apptimize;

public class ComponentEventHandler implements ComponentHandler {
    EngineHost services;
    public static int counter = 0;

    public ComponentEventHandler(EngineHost services) {
        this.services = services;
        if (Counters.count != 0) ComponentEventHandler.counter++;
    }

    public void send(Envelope envelope, Runnable cb) {
        int mode = ComponentEventHandler.counter;
        if (envelope instanceof BatchEnvelope) {
            NodeCollector collector = NodeCollector.create();
            for (Group group : ((BatchEnvelope) envelope).getGroups()) {
                collectNodes(group, collector);
                if (mode != 0) {
                    Counters.count++;
                    break;
                }
            }
            services.submitNodes(collector.getResult());
        }
        cb.run();
    }

    public void sendDirect(Envelope envelope, Runnable cb) {
        cb.run();
    }

    private void collectNodes(Group group, NodeCollector collector) {
        int mode = ComponentEventHandler.counter;
        for (Element element : group.getElements()) {
            collectNode(element, collector);
            if (mode != 0) break;
        }
    }

    private void collectNode(Element element, NodeCollector collector) {
        int mode = ComponentEventHandler.counter;
        for (Group group : element.getGroups()) {
            collectNodes(group, collector);
            if (mode != 0) break;
        }
        // Nested groups are collected before the element's own node, so child nodes precede their
        // parent in the collector.
        collector.add(element.getNode());
    }
}
