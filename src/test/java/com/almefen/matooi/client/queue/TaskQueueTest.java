/*
 * Exercises TaskQueue scheduling: priority order, tasks held until a connection status is
 * fulfilled in the shared DependencyManager, time limits and cancelling, stopping and restarting
 * from a callback, and a callback removing itself. Step tasks record their name in started when
 * they begin, and they return that name. The queue's callback turns a success into that name and a
 * failure into the name and the exception class in events. Tests read events with a timeout, in
 * the order the queue reports them.
 */
package com.almefen.matooi.client.queue;

import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.service.AbstractService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TaskQueueTest {

    /**
     * The status number that gated steps need and that tests mark as fulfilled.
     */
    private static final int LOGGED_IN = 6;

    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> started = new LinkedBlockingQueue<>();
    /** Lets the onRun threads of blocking steps end after a test. */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Released each time the queue reports that the only task waiting is lastTask.
     */
    private final Semaphore waitsForLastTask = new Semaphore(0);
    private volatile AbstractTask lastTask;
    private TaskQueue queue;

    class Step extends AbstractTask<String> {
        final String name;
        final boolean blocks;

        /**
         * A larger priority runs first; the tests give a time limit of 0 to steps that are meant
         * to run without timing out.
         */
        Step(String name, int priority, long maxTimeInMillis, boolean blocks) {
            super(priority, maxTimeInMillis);
            this.name = name;
            this.blocks = blocks;
        }

        Step needs(int status) {
            addConnectionDependency(status);
            return this;
        }

        @Override
        protected String onRun(AbstractService service) throws Throwable {
            started.add(name);
            if (blocks) {
                // Blocking steps stay here until tearDown counts down release, so they keep their
                // run threads busy for the whole test.
                release.await();
            }
            return name;
        }
    }

    @Before
    public void setUp() {
        // The queue registers with the shared DependencyManager, so it is reset first.
        DependencyManager.getInstance().resetDependencies();
        // Steps ignore the service they are given, so no service is passed.
        queue = new TaskQueue(null);
        queue.addCallback(new QueueCallback() {
            @Override
            public void onTaskSuccess(AbstractTask task, Object result) {
                events.add((String) result);
            }

            @Override
            public void onTaskFailure(AbstractTask task, Throwable error) {
                events.add(((Step) task).name + " " + error.getClass().getSimpleName());
            }

            @Override
            public void onWait(List<AbstractTask> waiting) {
                // List equality makes this fire only when the gated task is the sole task waiting,
                // which is after high and low have run.
                if (waiting.equals(Collections.singletonList(lastTask))) {
                    waitsForLastTask.release();
                }
            }
        });
    }

    @After
    public void tearDown() {
        // Release comes first so that blocked onRun calls can return. The dependency reset keeps
        // LOGGED_IN from carrying over into the next test.
        release.countDown();
        queue.stop();
        DependencyManager.getInstance().resetDependencies();
    }

    private String next() throws InterruptedException {
        // Gives null after 5 s, so a missing event fails the assertion instead of hanging the
        // test.
        return events.poll(5, TimeUnit.SECONDS);
    }

    private static void assertEnds(Thread thread) throws InterruptedException {
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void tasksRunByPriorityAndOnlyOnceTheirStatusHolds() throws Exception {
        // It has the highest priority, yet it must wait behind the lower ones until LOGGED_IN
        // holds.
        Step gated = new Step("gated", 1000000, 0, false).needs(LOGGED_IN);
        lastTask = gated;
        queue.addTask(new Step("low", 1, 0, false));
        queue.addTask(gated);
        queue.addTask(new Step("high", 10000, 0, false));
        queue.start();

        assertEquals("high", next());
        assertEquals("low", next());
        assertTrue(waitsForLastTask.tryAcquire(5, TimeUnit.SECONDS));
        // Nothing may run while the gated task waits.
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));

        DependencyManager.getInstance().addFulfilledDependency(LOGGED_IN);
        assertEquals("gated", next());
    }

    @Test
    public void aTaskPastItsTimeOrCancelledFailsAndTheQueueGoesOn() throws Exception {
        Step stuck = new Step("stuck", 1, 0, true);
        // Priority 2 makes slow run first, and its 100 ms limit passes while it blocks; stuck,
        // with a limit of 0, is ended by cancel and is reported with the same exception type.
        queue.addTask(new Step("slow", 2, 100, true));
        queue.addTask(stuck);
        queue.addTask(new Step("after", 0, 0, false));
        queue.start();

        assertEquals("slow TaskTimedOutException", next());
        assertEquals("slow", started.poll(5, TimeUnit.SECONDS));
        assertEquals("stuck", started.poll(5, TimeUnit.SECONDS));
        stuck.cancel();
        assertEquals("stuck TaskTimedOutException", next());
        // Both failures leave the queue running, so the lowest priority task still runs.
        assertEquals("after", next());
    }

    @Test
    public void aStatusArrivingJustAfterTheCheckStillRunsTheTask() throws Exception {
        // Marks the status as fulfilled right after the real check but returns the stale result,
        // so the queue has to notice a status that arrives between its check and its wait.
        queue.addTask(new Step("gated", 0, 0, false) {
            @Override
            public boolean checkDependencies() {
                boolean fulfilled = super.checkDependencies();
                DependencyManager.getInstance().addFulfilledDependency(LOGGED_IN);
                return fulfilled;
            }
        }.needs(LOGGED_IN));
        queue.start();
        assertEquals("gated", next());
    }

    @Test
    public void aStopOrRestartWhileTheThreadIsBusyLeavesOnlyTheNewestThreadRunning() throws Exception {
        final LinkedBlockingQueue<Thread> threads = new LinkedBlockingQueue<>();
        queue.addCallback(new QueueCallback() {
            // Each added task stops the queue from its processing thread; the restart step also
            // starts it again.
            @Override
            public void onTaskAdded(AbstractTask task) {
                // On the processor thread, which then finds the task blocked.
                threads.add(Thread.currentThread());
                queue.stop();
                if (((Step) task).name.equals("restart")) {
                    queue.start();
                }
            }
        });
        queue.addTask(new Step("stop", 0, 0, false).needs(LOGGED_IN));
        queue.start();
        // The thread that reported the first task must end within 5 s of the stop.
        assertEnds(threads.poll(5, TimeUnit.SECONDS));

        queue.start();
        queue.addTask(new Step("restart", 0, 0, false).needs(LOGGED_IN));
        assertEnds(threads.poll(5, TimeUnit.SECONDS));
        // Both tasks stayed queued across the stop and the restart, and they run once the status
        // holds, so a processing thread is running after the restart.
        DependencyManager.getInstance().addFulfilledDependency(LOGGED_IN);
        assertEquals("stop", next());
        assertEquals("restart", next());
    }

    @Test
    public void aCallbackMayLeaveWhileItIsCalled() throws Exception {
        queue.addCallback(new QueueCallback() {
            @Override
            public void onTaskAdded(AbstractTask task) {
                // A callback that removes itself while the queue calls its callbacks must not stop
                // the success report to the other callback.
                queue.removeCallback(this);
            }
        });
        queue.addTask(new Step("first", 0, 0, false));
        queue.start();
        assertEquals("first", next());
    }
}
