/*
 * A list of components that starts with the given root as its only element and also keeps
 * references to its tree and root.
 */
package com.apptimize;

import java.util.ArrayList;

class RootComponentList extends ArrayList<Component> {
    final ComponentTree outer;
    final Component rootComponent;

    RootComponentList(ComponentTree outer, Component rootComponent) {
        super();
        this.outer = outer;
        this.rootComponent = rootComponent;
        this.add(rootComponent);
    }
}
