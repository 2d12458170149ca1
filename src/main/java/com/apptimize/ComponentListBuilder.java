/*
 * Fluent builder base that stores a component list by reference. build passes this builder to a
 * new ComponentList, and the package-private static getComponents returns the stored list.
 */
package com.apptimize;

import java.util.List;

public abstract class ComponentListBuilder<T extends ComponentListBuilder<T>> extends AbstractBuilder<T, ComponentList> {
    private List<Component> components;

    public T setComponents(List<Component> components) {
        this.components = components;
        return self();
    }

    @Override
    public ComponentList build() {
        return new ComponentList(this);
    }

    static List<Component> getComponents(ComponentListBuilder<?> builder) {
        return builder.components;
    }
}
