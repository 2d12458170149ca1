package com.apptimize;

/**
 * Calls a named callback on a target; a callback that is missing or fails is logged, not thrown.
 */
class Hooks {
    void invoke(String name, Object target, Object[] args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Runtime classes of the arguments: a null argument throws here, outside the try, and
            // primitive or supertype parameters do not match.
            types[i] = args[i].getClass();
        }
        try {
            MethodFinder.find(target.getClass(), name, types).invoke(target, args);
        } catch (Exception e) {
            Counters.error(Core.logTag, name, e);
        }
    }
}
