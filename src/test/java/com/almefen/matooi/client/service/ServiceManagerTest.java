/*
 * Checks that ServiceManager starts registered services after the services they name as
 * dependencies, and that it refuses to start when a dependency is missing or circular. It also
 * checks that a TaskQueueService runs tasks and runnables once started. Services record their
 * names in startOrder from onStart. The singleton manager and the shared DependencyManager are
 * reset around each test.
 */
package com.almefen.matooi.client.service;

import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.tasks.AbstractTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ServiceManagerTest {

    private static final int LOGGED_IN = 6;

    private final List<String> startOrder = new ArrayList<>();

    /**
     * A service with no work of its own that only records when it starts.
     */
    class Plain extends AbstractService {
        Plain(String name, String... dependencies) {
            super(name, dependencies);
        }

        @Override
        public void onStart() {
            startOrder.add(getName());
        }

        @Override
        public void onStop() {
        }
    }

    /** A queue service as the SDK's TaskWorkerService is one. */
    class Worker extends TaskQueueService {
        Worker(String... dependencies) {
            super("Worker", dependencies);
        }

        @Override
        public void onStart() {
            startOrder.add(getName());
            super.onStart();
        }
    }

    @Before
    @After
    public void resetStatics() throws Exception {
        // The manager is a singleton kept in a private static field, so reflection clears it
        // before and after each test to give each test a fresh manager.
        Field instance = ServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DependencyManager.getInstance().resetDependencies();
    }

    @Test
    public void servicesStartAfterTheirDependenciesAndTheQueueRunsTasksOnceTheirStatusHolds() throws Exception {
        ServiceManager manager = ServiceManager.getInstance();
        // The services are registered in reverse of their needs: Worker needs Data and Connection,
        // and Connection needs Data. The start order must still be Data, Connection, Worker.
        manager.registerService(new Worker("Data", "Connection"));
        manager.registerService(new Plain("Connection", "Data"));
        manager.registerService(new Plain("Data"));
        manager.startAllServices();
        assertEquals(Arrays.asList("Data", "Connection", "Worker"), startOrder);

        final LinkedBlockingQueue<Object> done = new LinkedBlockingQueue<>();
        Worker worker = (Worker) manager.getServiceByName("Worker");
        // The task has a 1000 ms limit and needs the LOGGED_IN status; onRun returns the service
        // the queue hands it, which must be the worker itself.
        worker.execute(new AbstractTask<AbstractService>(0, 1000) {
            {
                addConnectionDependency(LOGGED_IN);
            }

            @Override
            protected AbstractService onRun(AbstractService service) {
                return service;
            }

            @Override
            protected void onSuccess(AbstractService result) {
                done.add(result);
            }
        });
        // Without the status, the task must not run yet.
        assertNull(done.poll(200, TimeUnit.MILLISECONDS));

        DependencyManager.getInstance().addFulfilledDependency(LOGGED_IN);
        assertSame(worker, done.poll(5, TimeUnit.SECONDS));

        // A runnable is waited for without a time limit; none of them may hold up the queue.
        for (int i = 0; i < 100; i++) {
            final CountDownLatch ran = new CountDownLatch(1);
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    ran.countDown();
                }
            });
            // Each runnable must have run within 5 s before the next one is queued.
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        }
        manager.stopAllServices();
    }

    @Test
    public void aMissingDependencyStopsTheStart() throws Exception {
        ServiceManager manager = ServiceManager.getInstance();
        // Data is never registered.
        manager.registerService(new Plain("Positioning", "Data"));
        try {
            manager.startAllServices();
            fail("started without its dependency");
        } catch (ServiceManagerException expected) {
        }
        // The failed start leaves every service unstarted.
        assertEquals(0, startOrder.size());
        // The only registered service reports the error status, with a missing dependency as its
        // cause.
        ServiceDescriptor positioning = manager.enumerateServices()[0];
        assertEquals(ServiceDescriptor.STATUS_ERROR, positioning.getStatus());
        assertEquals(ServiceDescriptor.ERROR_MISSING_DEPENDENCY, positioning.getError());
    }

    @Test
    public void servicesThatNeedEachOtherStopTheStart() throws Exception {
        ServiceManager manager = ServiceManager.getInstance();
        // Each needs the other, so no start order exists.
        manager.registerService(new Plain("Data", "Connection"));
        manager.registerService(new Plain("Connection", "Data"));
        try {
            manager.startAllServices();
            fail("started a circle of dependencies");
        } catch (ServiceManagerException expected) {
        }
        assertEquals(0, startOrder.size());
    }
}
