package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Adapts the loaded hook library class: each call goes to the class's static method of the same
 * name. A call that fails is logged through the engine and counts as not done.
 */
abstract class HookEngine {
    private final Class<?> library;
    private final Engine engine;

    HookEngine(Class<?> library, Engine engine) {
        this.library = library;
        this.engine = engine;
    }

    boolean prepare() {
        return Boolean.TRUE.equals(call("prepare", new Class<?>[0]));
    }

    boolean install() {
        return Boolean.TRUE.equals(call("install", new Class<?>[0]));
    }

    void createReplacement(Method method, int paramCount, boolean createHandler) {
        // int.class and boolean.class match primitive parameters; invoke unboxes the boxed
        // arguments.
        call("createReplacement", new Class<?>[] {Method.class, int.class, boolean.class},
                method, paramCount, createHandler);
    }

    /**
     * Only a public static method with exactly these parameter types is found. A missing method,
     * access failure or exception inside the call logs and returns null; other runtime exceptions
     * propagate.
     */
    Object call(String name, Class<?>[] types, Object... args) {
        try {
            return library.getMethod(name, types).invoke(null, args);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            engine.getLogger().log(MethodHooks.logTag, name, ErrorFormatter.format(e));
            return null;
        }
    }
}
