/*
 * Fluent builder base for ParamsProduct holding an id, an EventData config and a parameter map.
 * Each value is stored by reference and stays null until its setter runs. Setters return self so
 * calls chain, and build passes the whole builder to ParamsProduct. The static getters read the
 * values back.
 */
package com.apptimize;

import java.util.Map;

public abstract class ParamsBuilder<T extends ParamsBuilder<T>> extends AbstractBuilder<T, ParamsProduct> {
    private String id;
    private EventData config;
    private Map<String, Object> params;

    public T setId(String id) {
        this.id = id;
        return self();
    }

    public T setConfig(EventData config) {
        this.config = config;
        return self();
    }

    public T setParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    @Override
    public ParamsProduct build() {
        return new ParamsProduct(this);
    }

    static String getId(ParamsBuilder<?> builder) {
        return builder.id;
    }

    static EventData getConfig(ParamsBuilder<?> builder) {
        return builder.config;
    }

    static Map<String, Object> getParams(ParamsBuilder<?> builder) {
        return builder.params;
    }
}
