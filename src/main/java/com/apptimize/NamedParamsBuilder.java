/*
 * Fluent builder base holding a name and a parameter map, both kept by reference and null until
 * set. build passes the builder to NamedParams, and the static getters read the stored values
 * back.
 */
package com.apptimize;

import java.util.Map;

public abstract class NamedParamsBuilder<T extends NamedParamsBuilder<T>> extends AbstractBuilder<T, NamedParams> {
    private String name;
    private Map<String, Object> params;

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    @Override
    public NamedParams build() {
        return new NamedParams(this);
    }

    static String getName(NamedParamsBuilder<?> builder) {
        return builder.name;
    }

    static Map<String, Object> getParams(NamedParamsBuilder<?> builder) {
        return builder.params;
    }
}
