package com.apptimize;

/**
 * A code-block test: its public no-argument methods are the variants, baseline() the original.
 */
public interface ApptimizeTest {
    /**
     * The original block; the variants are the implementer's other public no-argument methods.
     */
    void baseline();
}
