/*
 * A hook listener that sets MethodHooks.hooksReady to true on any call.
 */
package com.apptimize;

import java.lang.reflect.Method;

class ProbeHandler extends HookListener {
    @Override
    public void onCall(Method method, Object self, Object[] args, Object returnValue) {
        MethodHooks.hooksReady = true;
    }
}
