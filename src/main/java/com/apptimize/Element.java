package com.apptimize;

import java.util.List;

/**
 * An element with its node and the groups of elements nested in it.
 */
public class Element {
    private final List<Group> groups;
    private final Node node;

    /**
     * Each group holds more elements, so elements and groups nest into a tree.
     */
    public Element(List<Group> groups, Node node) {
        this.groups = groups;
        this.node = node;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public Node getNode() {
        return node;
    }
}
