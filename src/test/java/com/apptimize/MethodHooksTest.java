/*
 * Tests the method-hook dispatcher through a HookEngine subclass set by reflection that only
 * records which methods it would replace. The listener logs the receiver of each call and throws
 * for the argument "fail", and the statics changed here are restored after each test.
 */
package com.apptimize;

import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MethodHooksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> calls = new ArrayList<>();
    private final List<Method> replaced = new ArrayList<>();

    static class Base {
        void greet(String name) {
        }

        void wave(int times) {
        }
    }

    static class Derived extends Base {
    }

    /**
     * Throwing here lets a test show that a listener's failure does not reach the hooked call's
     * caller.
     */
    private final HookListener listener = new HookListener() {
        @Override
        public void onCall(Method method, Object self, Object[] args, Object returnValue) {
            calls.add(self);
            if ("fail".equals(args[0])) throw new IllegalStateException("listener failed");
        }
    };

    // Stands in for the hook library's adapter, which the empty strings never load.
    private void installEngine() throws Exception {
        setStatic("hookEngine", new HookEngine(Object.class, null) {
            @Override
            void createReplacement(Method method, int paramCount, boolean createHandler) {
                replaced.add(method);
            }
        });
    }

    /**
     * Clears the initialized flag and resumes dispatch so that no test sees another's state.
     */
    @After
    public void uninitialize() throws Exception {
        setStatic("initialized", false);
        MethodHooks.resume();
    }

    @Test
    public void hookedCallsAreDispatchedUnlessPausedForViews() throws Exception {
        installEngine();
        Method greet = Base.class.getDeclaredMethod("greet", String.class);
        MethodHooks.registerListener(greet, listener, 1, false);
        Base base = new Base();
        View view = new View(context);

        // The hooked call's own result comes back whether or not the listener throws.
        assertEquals("result", MethodHooks.invokeHooked(base, greet, "result", "Ada"));
        assertEquals("result", MethodHooks.invokeHooked(base, greet, "result", "fail"));
        // While paused, the call on a View is dropped but the one on a plain object still reaches
        // the listener; after resume, Views are dispatched again.
        MethodHooks.pause();
        MethodHooks.invokeHooked(view, greet, "result", "Ada");
        MethodHooks.invokeHooked(base, greet, "result", "Ada");
        MethodHooks.resume();
        MethodHooks.invokeHooked(view, greet, "result", "Ada");

        // Receivers in dispatch order, with only the paused View call missing.
        assertEquals(Arrays.<Object>asList(base, base, base, view), calls);
        assertFalse(MethodHooks.hasActiveCalls());
    }

    @Test
    public void startCallsCannotLoadTheLibraryAndDoNotRetry() {
        Engine engine = new Engine(context);
        // The empty jar name is too short a prefix for the jar's temp file.
        assertThrows(IllegalArgumentException.class, () -> MethodHooks.tryInitialize(context, engine));
        // After the failed attempt, a second try returns false instead of loading again, and start
        // leaves the hooks neither initialized nor loaded.
        assertFalse(MethodHooks.tryInitialize(context, engine));
        MethodHooks.start(engine, context);
        assertFalse(MethodHooks.isInitialized());
        assertFalse(MethodHooks.isLoaded());
    }

    @Test
    public void hookMethodFindsInheritedMethodsOnceInitialized() throws Exception {
        installEngine();
        // Before initialization, hookMethod replaces nothing.
        MethodHooks.hookMethod(listener, Derived.class, "wave", int.class);
        assertTrue(replaced.isEmpty());

        setStatic("initialized", true);
        // Once initialized, the lookup climbs from Derived to the method declared on Base, and a
        // name with no match is skipped without error.
        MethodHooks.hookMethod(listener, Derived.class, "wave", int.class);
        MethodHooks.hookMethod(listener, Derived.class, "absent");
        assertEquals(Collections.singletonList(Base.class.getDeclaredMethod("wave", int.class)), replaced);
        assertThrows(IllegalArgumentException.class, () -> MethodHooks.addHookChecked(
                String.class.getMethod("regionMatches", boolean.class, int.class, String.class, int.class, int.class),
                listener));
    }

    /**
     * Writes a private static field of MethodHooks by reflection.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = MethodHooks.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
