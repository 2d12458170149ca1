/*
 * Holds a count read from its CountBuilder when built.
 */
package com.apptimize;

public class CountProduct {
    private final int count;

    CountProduct(CountBuilder builder) {
        count = CountBuilder.getCount(builder);
    }

    public int getCount() {
        return count;
    }
}
