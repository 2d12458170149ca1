package com.apptimize;

import java.util.List;

public class ComponentList {
    private final List<Component> components;

    @SuppressWarnings("unchecked")
    ComponentList(ComponentListBuilder builder) {
        components = ComponentListBuilder._access$3000(builder);
    }

    public List<Component> getComponents() {
        return components;
    }
}
