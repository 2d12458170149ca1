package com.apptimize;

import java.lang.reflect.Method;

/**
 * Told of each call of a hooked method, after the call, with its arguments and return value.
 */
public abstract class HookListener {
    static boolean flag;
    static int mode;

    /**
     * The probe handlers here ignore every argument and only set a static flag.
     */
    public abstract void onCall(Method method, Object self, Object[] args, Object returnValue);
}
