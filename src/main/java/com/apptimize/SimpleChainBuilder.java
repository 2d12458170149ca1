/*
 * Concrete SimpleBuilder that closes the self type by returning this from self.
 */
package com.apptimize;

public class SimpleChainBuilder extends SimpleBuilder<SimpleChainBuilder> {
    @Override
    public SimpleChainBuilder self() {
        return this;
    }

}
