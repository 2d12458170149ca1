/*
 * Exercises the engine that the start sequence builds: running code-block tests from stored
 * requests, resolving variables against stored values and their defaults, plain and scoped
 * storage, event recording and session resets. Each test begins from a fresh startSequence call,
 * and invalid-variable errors are counted through the context's error store.
 */
package com.apptimize;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApptimizeCoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ApptimizeCore core;

    /**
     * Supplies methods for executeTest to pick by name: each logs its own name when run, except
     * broken, which throws.
     */
    public static class Variants implements ApptimizeTest {
        final List<String> ran = new ArrayList<>();

        @Override
        public void baseline() {
            ran.add("baseline");
        }

        public void variantA() {
            ran.add("variantA");
        }

        /**
         * Declares a checked exception; the tests expect a request naming it to run baseline
         * instead.
         */
        public void checked() throws Exception {
            ran.add("checked");
        }

        public void broken() {
            throw new IllegalStateException("broken");
        }
    }

    /**
     * Runs the start sequence synchronously rather than through StartHost, so Apptimize.engine is
     * already set when it is read.
     */
    @Before
    public void start() {
        Apptimize.startSequence(context, "app-key", Identity.fromContext(context), new ApptimizeOptions());
        core = Apptimize.engine;
    }

    @Test
    public void storedRequestRunsItsVariantAndIsReported() {
        final List<ApptimizeTestInfo> told = new ArrayList<>();
        core.setExperimentListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(ApptimizeTestInfo testInfo) {
                told.add(testInfo);
            }
        });
        core.putValue("colour", new TestRequest("colour", "variantA", false, null, null));
        Variants variants = new Variants();

        // Both calls return null because variantA ran without throwing; the second names its
        // method directly, for a test with no stored request.
        assertNull(core.executeTest("colour", variants));
        assertNull(core.executeTestNamed(variants, "other", "variantA"));

        assertEquals(Collections.nCopies(2, "variantA"), variants.ran);
        ApptimizeTestInfo info = core.getTestInfos().get("colour");
        assertEquals("variantA", info.getMethodName());
        // Only the stored request for colour is recorded and reported; the named call for other
        // adds neither.
        assertEquals(1, core.getTestInfos().size());
        assertEquals(1, told.size());
        assertEquals("colour", told.get(0).getTestName());
    }

    @Test
    public void testsFallBackToBaselineOrReturnTheVariantsException() {
        // Three cases end in baseline: no stored request, a method the class lacks, and a method
        // that declares a checked exception.
        Variants variants = new Variants();
        assertNull(core.executeTest("unstored", variants));
        core.putValue("missing", new TestRequest("missing", "variantB", false, null, null));
        assertNull(core.executeTest("missing", variants));
        core.putValue("checked", new TestRequest("checked", "checked", false, null, null));
        assertNull(core.executeTest("checked", variants));
        assertEquals(Collections.nCopies(3, "baseline"), variants.ran);

        // A variant that throws is not replaced by baseline; executeTest returns its exception.
        core.putValue("broken", new TestRequest("broken", "broken", false, null, null));
        assertEquals("broken", core.executeTest("broken", variants).getMessage());
    }

    @Test
    public void variablesGiveTheirStoredValueOrDefault() {
        // The stored value wins unless it is absent or flagged as using the default: 1.5 with
        // nothing stored, 2.5 after putDouble, and 1.5 again for 9.0 with usesDefault set.
        ApptimizeVar<Double> price = new ApptimizeVar<>("price", Double.class, 1.5);
        assertEquals(1.5, core.getVariableValue(price), 0);
        core.putDouble("price", 2.5);
        assertEquals(2.5, core.getVariableValue(price), 0);
        core.putValue("price", new StoredValue(Double.class, 9.0, true));
        assertEquals(1.5, core.getVariableValue(price), 0);

        ApptimizeVar<String> title = new ApptimizeVar<>("title", String.class, "Hello");
        // A string value is accepted when its recorded default matches the variable's, here
        // "Hello" on both sides.
        core.putValue("title", new StringValue("Welcome", "Hello", false));
        assertEquals("Welcome", core.getVariableValue(title));
        assertEquals(0, reportedInvalidVariables());
    }

    @Test
    public void mismatchedVariablesGiveTheDefaultAndReportAnError() {
        // A stored value the variable cannot accept yields the default and adds one to the
        // invalid-variable count: first a String for a Double, then a StringValue whose default
        // "Hi" differs from the variable's "Hello".
        ApptimizeVar<Double> price = new ApptimizeVar<>("price", Double.class, 1.5);
        core.putValue("price", "cheap");
        assertEquals(1.5, core.getVariableValue(price), 0);
        assertEquals(1, reportedInvalidVariables());

        ApptimizeVar<String> title = new ApptimizeVar<>("title", String.class, "Hello");
        core.putValue("title", new StringValue("Welcome", "Hi", false));
        assertEquals("Hello", core.getVariableValue(title));
        assertEquals(2, reportedInvalidVariables());
    }

    @Test
    public void storedValuesScopesEventsAndSessions() {
        // Plain values come back wrapped as stored values and clearValue removes them; scoped
        // values stay apart per Scope, and clearing one scope leaves the other intact.
        core.putValue("name", "Ada");
        core.storeDouble("score", 3.0);
        assertEquals("Ada", core.getStore().getStoredValue("name").getValue());
        assertEquals(3.0, core.getStore().getStoredValue("score").getValue());
        core.clearValue("name");
        assertNull(core.getStore().getStoredValue("name"));

        Scope user = new Scope();
        Scope session = new Scope();
        core.putScopedValue(user, "plan", "pro");
        Map<String, Object> values = new HashMap<>();
        values.put("screen", "home");
        core.putScopedValues(session, values);
        assertEquals(Collections.<String, Object>singletonMap("plan", "pro"), core.getScopedValues(user));
        assertEquals(values, core.getScopedValues(session));
        core.clearScope(user);
        assertTrue(core.getScopedValues(user).isEmpty());
        assertEquals(values, core.getScopedValues(session));

        // Fifty events are recorded so that the by-time view is checked for keeping recording
        // order across many entries, each map holding the name and the metadata.
        for (int i = 0; i < 50; i++) {
            core.recordEvent("event" + i, null, Collections.<String, Object>singletonMap("index", i));
        }
        List<Map<String, Object>> events = new ArrayList<>(core.getEventsByTime().values());
        assertEquals(50, events.size());
        for (int i = 0; i < 50; i++) {
            assertEquals("event" + i, events.get(i).get("name"));
            assertEquals(Collections.singletonMap("index", i), events.get(i).get("metadata"));
        }

        assertEquals(Identity.fromContext(context).getUserId(), core.getUserId());

        // Start times are zeroed first, so any positive value afterwards shows that resetSessions
        // reset both handlers' states.
        SessionHandler start = new SessionHandler();
        SessionHandler end = new SessionHandler();
        start.getState().startTime = 0;
        end.getState().startTime = 0;
        new ApptimizeCore(core.getStore(), new ConfigStore(), new Engine(context), context, "app-key",
                start, end, new ApptimizeOptions()).resetSessions();
        assertTrue(start.getState().startTime > 0 && end.getState().startTime > 0);
    }

    /**
     * Reads how many invalid-variable errors the error store has counted, 0 when none was written.
     */
    private int reportedInvalidVariables() {
        return ContextHelper.getErrorStore(context).getInt(ErrorCode.INVALID_VARIABLE.name(), 0);
    }
}
