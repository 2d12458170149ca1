package com.apptimize;

/**
 * The product of a builder that sets nothing.
 */
public class SimpleProduct {
    /**
     * The builder is taken, but nothing is read from it.
     */
    SimpleProduct(SimpleBuilder builder) {
    }
}
