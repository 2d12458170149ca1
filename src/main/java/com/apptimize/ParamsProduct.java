package com.apptimize;

import java.util.Map;

public class ParamsProduct {
    private final String id;
    private final EventData config;
    private final Map<String, Object> params;

    @SuppressWarnings("unchecked")
    ParamsProduct(ParamsBuilder builder) {
        id = ParamsBuilder._access$700(builder);
        config = ParamsBuilder._access$800(builder);
        params = ParamsBuilder._access$900(builder);
    }

    public static ParamsBuilder<?> builder() {
        return new DefaultParamsBuilder((ParamsAccessMarker) null);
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
