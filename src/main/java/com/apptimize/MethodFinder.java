package com.apptimize;

import java.lang.reflect.Method;

final class MethodFinder {
    private MethodFinder() {}

    // The method declared by the class or the nearest superclass.
    static Method find(Class<?> cls, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> current = cls; current != null; current = current.getSuperclass()) {
            try {
                // getDeclaredMethod sees non-public methods but only on one class, hence the walk
                // up.
                return current.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        // Thrown only once Object too lacks the method; interfaces are not searched.
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }
}
