package com.apptimize;

public class SimpleChainBuilder extends ChainBuilderBase<SimpleChainBuilder> {
    @Override
    public SimpleChainBuilder self() {
        return this;
    }

}
