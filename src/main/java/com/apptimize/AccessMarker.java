package com.apptimize;

/**
 * Marks the constructors that Core may call on the classes it creates.
 */
final class AccessMarker {
    /**
     * The constructor is private, so no code outside this class can create an instance.
     */
    private AccessMarker() {}
}
