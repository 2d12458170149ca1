/*
 * Concrete ParamsBuilder whose private no-arg constructor is reached from outside through the
 * package constructor that takes a ParamsAccessMarker.
 */
package com.apptimize;

class DefaultParamsBuilder extends ParamsBuilder<DefaultParamsBuilder> {
    private DefaultParamsBuilder() {}

    @Override
    protected DefaultParamsBuilder self() {
        return this;
    }

    DefaultParamsBuilder(ParamsAccessMarker marker) {
        this();
    }
}
