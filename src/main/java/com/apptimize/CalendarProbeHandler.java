/*
 * A hook listener that sets MethodHooks.probeResult to true on any call it hears.
 */
package com.apptimize;

import java.lang.reflect.Method;

class CalendarProbeHandler extends HookListener {
    @Override
    public void onCall(Method method, Object self, Object[] args, Object returnValue) {
        MethodHooks.probeResult = true;
    }
}
