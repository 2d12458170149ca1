/*
 * A set of ids read from its BaseIdFilterBuilder when built.
 */
package com.apptimize;

import java.util.Set;

public class IdFilter {
    private final Set<Long> ids;

    IdFilter(BaseIdFilterBuilder builder) {
        ids = BaseIdFilterBuilder.getIds(builder);
    }

    public Set<Long> getIds() {
        return ids;
    }
}
