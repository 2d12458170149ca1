package com.apptimize;

import java.util.Map;

public class NamedParams {
    private final String name;
    private final Map<String, Object> params;

    @SuppressWarnings("unchecked")
    NamedParams(NamedParamsBuilder builder) {
        name = NamedParamsBuilder._access$1100(builder);
        params = NamedParamsBuilder._access$1200(builder);
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
