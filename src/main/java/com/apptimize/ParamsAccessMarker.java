package com.apptimize;

/**
 * Marks the constructor of DefaultParamsBuilder that ParamsProduct may call.
 */
final class ParamsAccessMarker {
    /**
     * The constructor is private, so no code outside this class can create one.
     */
    private ParamsAccessMarker() {}
}
