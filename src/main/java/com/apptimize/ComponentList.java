/*
 * A list of components read from its builder when built; only code in this package can call the
 * constructor.
 */
package com.apptimize;

import java.util.List;

public class ComponentList {
    private final List<Component> components;

    ComponentList(ComponentListBuilder builder) {
        components = ComponentListBuilder.getComponents(builder);
    }

    public List<Component> getComponents() {
        return components;
    }
}
