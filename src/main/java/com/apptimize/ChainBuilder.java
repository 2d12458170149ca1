/*
 * Concrete SimpleBuilder that closes the self-typed generic by returning this from self.
 */
package com.apptimize;

public class ChainBuilder extends SimpleBuilder<ChainBuilder> {
    @Override
    public ChainBuilder self() {
        return this;
    }
}
