/*
 * A name and a parameter map, both read from a NamedParamsBuilder when built.
 */
package com.apptimize;

import java.util.Map;

public class NamedParams {
    private final String name;
    private final Map<String, Object> params;

    NamedParams(NamedParamsBuilder builder) {
        name = NamedParamsBuilder.getName(builder);
        params = NamedParamsBuilder.getParams(builder);
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
