/*
 * Robolectric tests checking that a reset discards cached values, stored events and error counts
 * and builds a fresh core under a new user id, and that a delayed start creates the core only once
 * the main looper runs. Both tests write the shared static fields on Apptimize directly, so each
 * begins by clearing engine rather than relying on what an earlier test left behind.
 */
package com.apptimize;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startAndResetGiveANewCoreForANewUser() throws Exception {
        // With no engine present, a reset still empties cachedValues and leaves engine null
        // instead of creating a core.
        Apptimize.engine = null;
        Apptimize.cachedValues.put("value", 1);
        new ResetTask().run();
        assertTrue(Apptimize.cachedValues.isEmpty());
        assertNull(Apptimize.engine);

        ApptimizeOptions options = new ApptimizeOptions();
        Apptimize.startSequence(context, "app-key", Identity.fromContext(context), options);
        ApptimizeCore first = Apptimize.engine;
        assertEquals(Identity.fromContext(context).getUserId(), first.getUserId());
        assertSame(context, first.getContext());

        // Seeds one piece of each kind of state the reset must wipe: a cached value, instance
        // state, an events file on disk and an error count in the error store.
        Apptimize.cachedValues.put("value", 1);
        Apptimize.instanceState = new Object();
        File events = StorageLocator.getFile(context);
        Files.write(events.toPath(), "{\"events\":[]}".getBytes("UTF-8"));
        ContextHelper.getErrorStore(context).edit().putInt(ErrorCode.INVALID_VARIABLE.name(), 1).commit();

        new ResetTask().run();

        ApptimizeCore second = Apptimize.engine;
        assertNotSame(first, second);
        assertSame(context, second.getContext());
        assertEquals("app-key", second.getKey());
        assertSame(options, second.getOptions());
        // The key, context and options carry over to the new core, but the user id changes, and
        // the id Identity now reports for the context is the new one.
        assertNotEquals(first.getUserId(), second.getUserId());
        assertEquals(Identity.fromContext(context).getUserId(), second.getUserId());
        assertTrue(Apptimize.cachedValues.isEmpty());
        assertNull(Apptimize.instanceState);
        assertFalse(events.exists());
        assertTrue(ContextHelper.getErrorStore(context).getAll().isEmpty());
        // The old pipeline's periodic flush must be cancelled so two cores never flush side by
        // side, while the new pipeline's flush stays scheduled.
        assertTrue(flushSchedule(first.getPipeline()).isCancelled());
        assertFalse(flushSchedule(second.getPipeline()).isCancelled());
    }

    @Test
    public void delayedStartRunsTheStartOnTheMainThread() throws Exception {
        Apptimize.engine = null;
        new StartHost(context, "app-key", new ApptimizeOptions()).start();
        // Waiting on an empty task gives work queued before it on the executor a chance to run
        // first, so the null engine afterwards shows the start is not done there.
        Threads.executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        assertNull(Apptimize.engine);

        // Running the pending main-looper messages is what finally creates the engine.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("app-key", Apptimize.engine.getKey());
        assertEquals(Identity.fromContext(context).getUserId(), Apptimize.engine.getUserId());
    }

    /**
     * Reads BatchScheduler's private future field by reflection so the test can see whether the
     * periodic flush is cancelled; renaming that field makes this helper throw
     * NoSuchFieldException.
     */
    private static Future<?> flushSchedule(BatchScheduler pipeline) throws Exception {
        Field future = BatchScheduler.class.getDeclaredField("future");
        future.setAccessible(true);
        return (Future<?>) future.get(pipeline);
    }
}
