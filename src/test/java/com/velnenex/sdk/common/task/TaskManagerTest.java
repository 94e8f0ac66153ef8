/*
 * Exercises the TaskManager singleton with posted, serial, delayed and cancelled tasks. Latches
 * and atomic counters carry results from the worker threads back to the test thread, and every
 * wait is bounded so a hang fails rather than blocks. Because the manager is shared, each test
 * uses its own group names, and the cancel test counts stray runs to prove that nothing cancelled
 * ever ran.
 */
package com.velnenex.sdk.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnenex.sdk.common.task.model.RunnableTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Background tasks by key and group, serial groups, delays and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void postsRunsSeriallyAndDelays() throws Exception {
        TaskManager tm = TaskManager.getInstance();
        final CountDownLatch ran = new CountDownLatch(1);
        // One-element array, so the anonymous Runnable can write to it while the local itself
        // stays final.
        final String[] thread = new String[1];
        String key = tm.post("k1", "net", new Runnable() {
            @Override
            public void run() {
                thread[0] = Thread.currentThread().getName();
                ran.countDown();
            }
        });
        assertEquals("k1", key);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The thread name is also the failure message, so a wrong pool shows up in the report.
        assertTrue(thread[0], thread[0].startsWith("TaskManagerNew-"));

        // serial tasks of one group run one at a time, in the order given
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        // running counts tasks inside run at that moment, and overlap counts each start that found
        // another task already running.
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger overlap = new AtomicInteger();
        final CountDownLatch serialDone = new CountDownLatch(5);
        for (int i = 0; i < 5; i++) {
            final int n = i;
            RunnableTask task = new RunnableTask(TaskManager.getKey("s"), "serial-group", new Runnable() {
                @Override
                public void run() {
                    if (running.incrementAndGet() > 1) {
                        overlap.incrementAndGet();
                    }
                    try {
                        // The sleep widens each task's run, so two tasks running at once would be
                        // caught by overlap.
                        Thread.sleep(20);
                    } catch (InterruptedException ignored) {
                    }
                    order.add(n);
                    running.decrementAndGet();
                    serialDone.countDown();
                }
            });
            task.setSerial(true);
            // Each task gets a fresh key from getKey("s"); only the group and the serial flag tie
            // the five together.
            tm.execute(task);
        }
        assertTrue(serialDone.await(5, TimeUnit.SECONDS));
        // Completion order must equal submission order, 0 to 4.
        assertEquals(java.util.Arrays.asList(0, 1, 2, 3, 4), order);
        assertEquals(0, overlap.get());

        // a delayed task waits for its time
        final long posted = System.currentTimeMillis();
        final long[] at = new long[1];
        final CountDownLatch delayed = new CountDownLatch(1);
        tm.postDelayed("later", new Runnable() {
            @Override
            public void run() {
                at[0] = System.currentTimeMillis();
                delayed.countDown();
            }
        }, 300);
        assertTrue(delayed.await(5, TimeUnit.SECONDS));
        // A 20 ms margin below the 300 ms delay allows for clock granularity: a run 295 ms after
        // posting passes, one at 250 ms fails.
        assertTrue("ran after " + (at[0] - posted) + " ms", at[0] - posted >= 280);
    }

    @Test
    public void cancelsByKeyAndByGroup() throws Exception {
        TaskManager tm = TaskManager.getInstance();
        final AtomicInteger runs = new AtomicInteger();
        Runnable count = new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        String key = tm.postDelayed("one", "cancel-key", count, 300);
        // The first removal finds the pending task and returns true; the second finds nothing and
        // returns false.
        assertTrue(tm.removeTask(key, "cancel-key"));
        assertFalse(tm.removeTask(key, "cancel-key"));

        tm.postDelayed("a", "cancel-group", count, 300);
        tm.postDelayed("b", "cancel-group", count, 300);
        tm.postDelayed("c", "cancel-group", count, 300);
        // None of the three delayed tasks may run; that is checked through runs at the end.
        tm.cancelGroup("cancel-group");

        // a serial group is cancelled by key and by group too, queued tasks and the running one
        final CountDownLatch hold = new CountDownLatch(1);
        // This task blocks on hold, which keeps the serial group busy so s1 to s3 stay queued
        // behind it.
        tm.execute(new RunnableTask("hold", "serial-sync", new Runnable() {
            @Override
            public void run() {
                try {
                    hold.await();
                } catch (InterruptedException ignored) {
                }
            }
        }).setSerial(true));
        for (String k : new String[]{"s1", "s2", "s3"}) {
            tm.execute(new RunnableTask(k, "serial-sync", count).setSerial(true));
        }
        // s1 is still queued behind the holding task, so removing it by key succeeds.
        assertTrue(tm.removeTask("s1", "serial-sync"));
        tm.cancelGroup("serial-sync");
        // The holder is released only after cancelling, so no queued task could have started
        // before the cancel.
        hold.countDown();

        final CountDownLatch other = new CountDownLatch(1);
        // Due at 400 ms, later than every cancelled 300 ms task, so by the time it runs and 100 ms
        // more have passed, any of them would have run.
        tm.postDelayed("d", "other-group", new Runnable() {
            @Override
            public void run() {
                other.countDown();
            }
        }, 400);
        assertTrue(other.await(5, TimeUnit.SECONDS));
        Thread.sleep(100);
        assertEquals(0, runs.get());
    }

    @Test
    public void aPoolBusyBeyondItsCoreThreadsCountsAsFull() throws Exception {
        // delayed tasks due at once fill a pool's queue and its threads up to the maximum; a task
        // posted then goes to a new pool and runs, and is not refused by the full one
        TaskManager tm = TaskManager.getInstance();
        // The test takes this as the pool's thread maximum; with 4 processors it is 9.
        int maxThreads = 2 * Runtime.getRuntime().availableProcessors() + 1;
        final CountDownLatch started = new CountDownLatch(maxThreads);
        final CountDownLatch release = new CountDownLatch(1);
        Runnable busy = new Runnable() {
            @Override
            public void run() {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
        };
        // maxThreads + 256 tasks, for example 265 with 9 threads; each blocks until release, so at
        // most maxThreads of them run and the rest wait.
        for (int i = 0; i < maxThreads + 256; i++) {
            tm.postDelayed("burst", busy, 100);
        }
        try {
            // Waits until all maxThreads tasks are running and blocked.
            assertTrue(started.await(10, TimeUnit.SECONDS));
            final CountDownLatch ran = new CountDownLatch(1);
            tm.post("after-burst", new Runnable() {
                @Override
                public void run() {
                    ran.countDown();
                }
            });
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        } finally {
            // Released in finally, so the blocked threads end even when an assertion fails.
            release.countDown();
        }
    }
}
