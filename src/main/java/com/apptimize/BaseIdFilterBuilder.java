/*
 * Fluent builder base that stores a set of long IDs by reference, without copying it. build passes
 * this builder to a new IdFilter, and the package-private static getIds returns the stored set.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public abstract class BaseIdFilterBuilder <T extends BaseIdFilterBuilder<T>> extends AbstractBuilder<T, IdFilter> {
    private Set<Long> ids;

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    // The parameters are not used by this builder.
    public T withParams(final Map<String, Object> params) {
        return self();
    }

    @Override
    public IdFilter build() {
        return new IdFilter(this);
    }

    static Set<Long> getIds(BaseIdFilterBuilder<?> builder) {
        return builder.ids;
    }
}
