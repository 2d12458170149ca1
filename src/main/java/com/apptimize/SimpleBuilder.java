/*
 * Builder base with no fields, whose build passes itself to a new SimpleProduct.
 */
package com.apptimize;

public abstract class SimpleBuilder<T extends SimpleBuilder<T>> extends AbstractBuilder<T, SimpleProduct> {
    @Override
    public SimpleProduct build() {
        return new SimpleProduct(this);
    }
}
