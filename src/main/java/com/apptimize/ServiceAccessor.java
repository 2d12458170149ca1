/*
 * Returns the wrapped EngineHost's persistence on each call.
 */
package com.apptimize;

public class ServiceAccessor {
    final EngineHost outer;

    public ServiceAccessor(EngineHost outer) {
        this.outer = outer;
    }

    public Persistence getService() {
        return outer.getPersistence();
    }
}
