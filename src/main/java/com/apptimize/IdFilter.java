package com.apptimize;

import java.util.Set;

public class IdFilter {
    private final Set<Long> ids;

    @SuppressWarnings("unchecked")
    IdFilter(BaseIdFilterBuilder builder) {
        ids = BaseIdFilterBuilder._access$2800(builder);
    }

    public Set<Long> getIds() {
        return ids;
    }
}
