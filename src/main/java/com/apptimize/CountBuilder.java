/*
 * Fluent builder base holding an int count that stays zero unless set. build passes the builder to
 * CountProduct, and the static getCount exposes the value.
 */
package com.apptimize;

public abstract class CountBuilder<T extends CountBuilder<T>> extends AbstractBuilder<T, CountProduct> {
    private int count;

    public T setCount(int count) {
        this.count = count;
        return self();
    }

    @Override
    public CountProduct build() {
        return new CountProduct(this);
    }

    static int getCount(CountBuilder<?> builder) {
        return builder.count;
    }

}
