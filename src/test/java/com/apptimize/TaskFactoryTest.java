/*
 * Timing tests for TaskFactory: a delayed task first runs once the rest of its period since the
 * given last run has passed, runs again after restart, and stays silent after cancelTask, while a
 * plain created task runs on Threads.thread. Timing is checked by polling a shared counter against
 * deadlines.
 */
package com.apptimize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskFactoryTest {
    @Test
    public void delayedTaskRunsOnItsSchedule() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        long since = System.currentTimeMillis() - 1000;
        DelayedTask task = new TaskFactory().createDelayedTask(new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        }, since);
        task.setPeriod(2000);

        // A second of the period is left since the last run.
        task.pause();
        // 300 ms is well inside the remaining second, so no run may have happened yet; the next
        // wait then allows up to 2000 ms for the first one.
        Thread.sleep(300);
        assertEquals(0, runs.get());
        awaitRuns(runs, 1, 2000);
        // The run must record a lastRun newer than the seeded time.
        assertTrue(task.lastRun > since);

        // A second run is expected within 1000 ms, half the 2000 ms period.
        task.restart();
        awaitRuns(runs, 2, 1000);

        // After cancelTask, a restart must not bring the task back: the count stays fixed over 500
        // ms.
        task.cancelTask();
        int cancelledAt = runs.get();
        task.restart();
        Thread.sleep(500);
        assertEquals(cancelledAt, runs.get());
    }

    @Test
    public void createdTaskRunsOnTheExecutor() throws Exception {
        final AtomicReference<Thread> ranOn = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        new TaskFactory().createTask(new Runnable() {
            @Override
            public void run() {
                ranOn.set(Thread.currentThread());
                done.countDown();
            }
        }).run();
        assertTrue(done.await(2, TimeUnit.SECONDS));
        // Shows the run happened on the executor's thread, not the test thread.
        assertSame(Threads.thread, ranOn.get());
    }

    /**
     * Polls every 20 ms until count is reached or the deadline passes, then asserts exact
     * equality, so an extra run fails as well as a missing one.
     */
    private static void awaitRuns(AtomicInteger runs, int count, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (runs.get() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(count, runs.get());
    }
}
