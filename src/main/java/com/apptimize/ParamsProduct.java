/*
 * Holds an id, an EventData config and a parameter map, each read from a ParamsBuilder when built.
 * Only this package can call the constructor, and builder() gives callers a DefaultParamsBuilder
 * to begin with.
 */
package com.apptimize;

import java.util.Map;

public class ParamsProduct {
    private final String id;
    private final EventData config;
    private final Map<String, Object> params;

    ParamsProduct(ParamsBuilder builder) {
        id = ParamsBuilder.getId(builder);
        config = ParamsBuilder.getConfig(builder);
        params = ParamsBuilder.getParams(builder);
    }

    public static ParamsBuilder<?> builder() {
        return new DefaultParamsBuilder(null);
    }

    public String getId() {
        return id;
    }

    public EventData getConfig() {
        return config;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
