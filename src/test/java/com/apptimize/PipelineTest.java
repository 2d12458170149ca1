/*
 * Follows queued events from a started engine's batch scheduler into the event file. The scheduler
 * accepts calls only on the engine thread, so each step runs through onEngine, and each check
 * reopens the file through a new Persistence to see what was written.
 */
package com.apptimize;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class PipelineTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void queuedEventsAreFlushedToThePersistence() throws Exception {
        Apptimize.startSequence(context, "app-key", Identity.fromContext(context), new ApptimizeOptions());
        final BatchScheduler pipeline = Apptimize.engine.getPipeline();
        // Called from the test thread, add is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> pipeline.add(new QueuedEvent("open", "1")));

        onEngine(new Callable<Void>() {
            @Override
            public Void call() {
                pipeline.add(new QueuedEvent("open", "1"));
                pipeline.add(new QueuedEvent("tap", "2"));
                pipeline.flush();
                return null;
            }
        });
        EventSink stored = openSink();
        assertEquals(2, stored.size());
        assertEquals("2", stored.lookup("tap"));
        assertEquals("open", stored.getJsonEvents().get(0).getString("name"));
        assertEquals(2, stored.getState().getJSONArray("events").length());

        // drainTo copies the queued event into the given sink yet leaves it queued and the file
        // untouched.
        final EventSink drained = openSink();
        int queued = onEngine(new Callable<Integer>() {
            @Override
            public Integer call() {
                pipeline.add(new QueuedEvent("close", "3"));
                pipeline.drainTo(drained);
                return pipeline.size();
            }
        });
        assertEquals(1, queued);
        assertEquals("3", drained.lookup("close"));
        assertEquals(2, openSink().size());

        // The periodic flush takes the queued event to the file by itself.
        long deadline = System.currentTimeMillis() + 6000;
        // Polls for up to six seconds, in 100 ms steps, for the scheduler's own flush to write the
        // third event.
        while (openSink().size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals("3", openSink().lookup("close"));
        assertEquals(0, (int) onEngine(new Callable<Integer>() {
            @Override
            public Integer call() {
                pipeline.add(new QueuedEvent("drop", "4"));
                pipeline.clear();
                return pipeline.size();
            }
        }));
    }

    private EventSink openSink() {
        return new Persistence(StorageLocator.getFile(context)).openSink();
    }

    /**
     * Submits the work to the single engine thread and waits for its result, rethrowing any
     * failure from get.
     */
    private static <T> T onEngine(Callable<T> work) throws Exception {
        return Threads.executor.submit(work).get();
    }
}
