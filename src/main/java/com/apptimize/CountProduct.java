package com.apptimize;

public class CountProduct {
    private final int count;

    CountProduct(CountBuilder builder) {
        count = CountBuilder._access$2600(builder);
    }

    public int getCount() {
        return count;
    }
}
