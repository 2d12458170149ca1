package com.apptimize;

import java.util.List;

/**
 * A tree of components under one root.
 */
public class ComponentTree {
    private final Component root;

    public ComponentTree(Component root) {
        this.root = root;
    }

    /**
     * Each call returns a new RootComponentList over this tree's root.
     */
    public List<Component> toList() {
        return new RootComponentList(this, root);
    }
}
