package com.apptimize;

/**
 * A builder whose setters return its own type T and whose build() gives a product P.
 */
public abstract class AbstractBuilder<T, P> {
    /**
     * Returns this builder as T, so chained setters keep the subclass type.
     */
    protected abstract T self();

    public abstract P build();
}
