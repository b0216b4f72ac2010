package com.almefen.matooi.client.queue;

import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.dependencies.IDependencyChangedListener;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.queue.tasks.SdkStatus;
import com.almefen.matooi.client.queue.tasks.TaskFilter;
import com.almefen.matooi.client.queue.tasks.TaskRemoveReason;
import com.almefen.matooi.client.queue.tasks.TaskTimedOutException;
import com.almefen.matooi.client.service.AbstractService;
import com.almefen.matooi.client.util.logging.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TaskQueue is responsible for adding, processing and removing tasks
 */
public class TaskQueue implements IDependencyChangedListener {


    /**
     * the default max queue size
     */
    public static final int DEFAULT_MAX_QUEUE_SIZE = 20;

    /**
     * the logging tag
     */
    public static final String TAG = TaskQueue.class.getSimpleName();
    /**
     * Contains all valid tasks
     */
    private final List<AbstractTask> queue;


    /**
     * The thread that processes the queue; a thread that is no longer this one leaves its loop
     */
    private volatile QueueProcessorThread processorThread;


    /**
     * a list with all requests that must be added
     * the access is synced
     */
    private List<AbstractTask> toAddItems;

    /**
     * a list with all tasks that need to be removed
     * the access is synced
     */
    private HashMap<AbstractTask, TaskRemoveReason> toRemoveItems;

    /**
     * If true, the processor thread leaves its loop
     */
    private volatile boolean stop;

    /**
     * Enforced only on the processor thread by checkQueueSize; tasks dropped for size get no
     * onTaskRemoved callback.
     */
    private int maxQueueSize = DEFAULT_MAX_QUEUE_SIZE;

    /**
     * Call backs for the task processing
     * the access is synced => use callbacks for syncing; a copy on write list, so the processor
     * thread can go through it while callbacks are added or removed
     */
    private List<QueueCallback> callbacks = null;

    private AbstractService service;

    /**
     * the current Task processed by the queue
     */
    private AbstractTask currentTask;

    /**
     * {@link com.almefen.matooi.client.queue.TaskQueue.QueueProcessorThread} waits on this object.
     * It is notified if a new task is added or task was removed
     */
    private final Object threadWaiter = new Object();

    /**
     * Set by notifyThread and cleared by the processor thread before it looks at the queue again,
     * so a notify that comes while the thread is busy still keeps it from waiting. Guarded by
     * threadWaiter.
     */
    private boolean notified;

    /**
     * When null, only the onlyOneAtQueueAllowed check removes duplicates.
     */
    private TaskFilter filter;

    /**
     *
     * @param service
     * @param filter = removes duplicate tasks
     */
    public TaskQueue(AbstractService service, TaskFilter filter) {

        this.filter = filter;
        this.queue = new ArrayList<AbstractTask>();

        this.toAddItems = new ArrayList<AbstractTask>();
        this.toRemoveItems = new HashMap<AbstractTask, TaskRemoveReason>();
        this.callbacks = new CopyOnWriteArrayList<QueueCallback>();
        this.service = service;

        // Registers with the singleton so that dependency changes wake the processor thread.
        DependencyManager.getInstance().addDependenciesChangedListener(this);
    }

    /**
     * Same as
     * {@link com.almefen.matooi.client.queue.TaskQueue#TaskQueue(com.almefen.matooi.client.service.AbstractService, com.almefen.matooi.client.queue.tasks.TaskFilter)}
     * @param service
     */
    public TaskQueue(AbstractService service) {
        this(service, null);
    }

    public void start() {
        // The thread is created again here after stop, because stop sets processorThread to null.
        stop = false;
        if (processorThread == null) {
            processorThread = new QueueProcessorThread("QueueProcessorThread");
        }
        if (!processorThread.isAlive()) {
            processorThread.start();
        }
    }


    /**
     * This method will stop Queueprocessing and
     * wakes the processor thread so it can leave its loop
     */
    public void stop() {
        // The flag is set before the notify so that the woken thread sees it and leaves its loop.
        stop = true;
        notifyThread("stop");
        processorThread = null;
    }

    private synchronized void processQueue() {

        // Under the lock clearQueue takes, since getNextTask sorts the queue.
        synchronized (toRemoveItems) {
            currentTask = getNextTask();
        }
        if (currentTask != null) {
            // Reset and execution time are set before onProcess so callbacks see the fresh state.
            currentTask.reset();
            currentTask.setTimeExecuted();

            for (QueueCallback callback : callbacks) {
                callback.onProcess(currentTask);
            }

            try {
                Log.debug("Processing: " + currentTask.getClass().getSimpleName(), TAG);
                currentTask.run(service, callbacks);  // HERE the task is run
            } catch (Exception e) {
                // A timed-out task gets TIMEOUT, with no onTaskFailure and no PROCESSED removal.
                if (e instanceof TaskTimedOutException) {
                    _removeTask(currentTask, TaskRemoveReason.TIMEOUT);
                    return;
                }
                e.printStackTrace();
                for (QueueCallback callback : callbacks) {
                    callback.onTaskFailure(currentTask, e);
                }
            }

            // This only records the removal; the task leaves the queue on the next loop, in
            // addRemoveWaitingRequests.
            _removeTask(currentTask, TaskRemoveReason.PROCESSED);
        }
    }

    /**
     * Remove all TRequests which are cancelable
     *
     */
    public void clearQueue() {

        // Same lock order as addRemoveWaitingRequests (toRemoveItems, then toAddItems), so the two
        // cannot deadlock.
        synchronized (toRemoveItems) {
            synchronized (toAddItems) {

                List<AbstractTask> tempList = new ArrayList<AbstractTask>();

                for (AbstractTask request : queue) {
                    if (request.isCancelable()) {
                        tempList.add(request);
                    }
                }
                // Cancelable tasks are dropped directly, with no onTaskRemoved callbacks;
                // non-cancelable tasks stay.
                queue.removeAll(tempList);
                tempList.clear();

                for (AbstractTask request : toAddItems) {
                    if (request.isCancelable()) {
                        tempList.add(request);
                    }
                }
                toAddItems.removeAll(tempList);

                notifyThread("cleared Task");
            }
        }
    }

    /**
     * Moves from toAddItems->queue || toRemoveItems->queue
     */
    private void addRemoveWaitingRequests() {

        // adding new requests ------------------------------
        synchronized (toRemoveItems) {
            synchronized (toAddItems) {

                // Adds run before removals, so a task added and removed in the same batch ends up
                // removed.
                for (AbstractTask task : toAddItems) {
                    queue.add(task);
                    Log.info("Added: " + task.toString(), TAG);
                    for (QueueCallback callback : callbacks) {
                        callback.onTaskAdded(task);
                    }
                }

                for (AbstractTask task : toRemoveItems.keySet()) {
                    // A removal for a task already gone, e.g. dropped by cleanUpQueue or
                    // checkQueueSize, is ignored with no callback.
                    if (queue.contains(task)) {
                        queue.remove(task);
                        Log.info("Remvd: " + task.toString(), TAG);

                        for (QueueCallback callback : callbacks) {
                            callback.onTaskRemoved(task, toRemoveItems.get(task));
                        }
                    }
                }

                // Both buffers are cleared while both locks are still held, so no request is lost
                // between copying and clearing.
                toAddItems.clear();
                toRemoveItems.clear();


            }
        }
    }

    private boolean toAddOrToRemoveRequestsExists() {
        return toAddItems.size() > 0 || toRemoveItems.size() > 0;
    }

    /**
     * Removes one by one task in Queue by priority so the Queue retains its max size
     */
    private void checkQueueSize() {

        //if queue is bigger than max-size remove the task with lowest priority (etc.)
        while (queue.size() > maxQueueSize) {
            // Lowest priority goes first and the newest wins ties; this also reorders the queue.
            AbstractTask task = getRequestWithLowestPriority();
            queue.remove(task);
        }
    }

    /**
     * @return the list of queued tasks
     */
    protected List<AbstractTask> getQueue() {
        // Returns the live list, not a copy.
        return queue;
    }

    protected void notifyThread(String reason) {
        synchronized (threadWaiter) {
            notified = true;
            threadWaiter.notify();
        }
    }

    /**
     * Removes all task which are not valid anymore
     * And all Duplicates
     */
    private final void cleanUpQueue() {
        // Removals are gathered and applied at the end so the indices stay stable while scanning.
        // Example with one-of-a-kind class A: [A1, B, A2] loses A1 and keeps A2.
        AbstractTask toRemoveTask;
        AbstractTask request1;
        AbstractTask request2;

        ArrayList<AbstractTask> toRemove = new ArrayList<AbstractTask>();

        // iterate through queue
        for (int i = 0; i < getQueue().size(); i++) {

            // get task 1
            request1 = getQueue().get(i);

            // remove if not valid
            if (!request1.isValidAnymore()) {
                toRemove.add(request1);
            } else {
                // iterate through same list on element behind
                for (int ii = i + 1; ii < getQueue().size(); ii++) {

                    // get task 2 that will be checked against task 1 if duplicate exists
                    request2 = getQueue().get(ii);


                    // Skips the case where the same object is queued twice.
                    if (request1 != request2) {

                        // remove if bundling/filtering tasks
                        if (filter != null) {
                            toRemoveTask = filter.filterDuplicateTask(request1, request2);
                            if (toRemoveTask != null) {
                                toRemove.add(toRemoveTask);
                            }
                        }

                        // remove if only one of a kind is allowed
                        if (request1.getClass().equals(request2.getClass())) {
                            if (request1.onlyOneAtQueueAllowed()) {
                                toRemove.add(request1);
                            }
                        }
                    }
                }
            }
        }

        // removeAll drops every occurrence, and no callbacks are sent.
        queue.removeAll(toRemove);
    }


    /**
     * @return the task with the highest time dependent priority whose dependencies are fulfilled, or null
     */
    protected AbstractTask getNextTask() {

        // sort -> time dependent priority
        Collections.sort(queue, new Comparator<AbstractTask>() {
            @Override
            public int compare(final AbstractTask object1, final AbstractTask object2) {
                // Descending order, so the largest priority plus waiting time comes first.
                return getTimeDependentPriority(object2).compareTo(getTimeDependentPriority(object1));
            }
        });

        // get next task
        for (AbstractTask task : queue) {

            Log.debug("Checking dependecies of " + task.getClass().getSimpleName(), TAG);
            if (task.checkDependencies()) {
                // Skips tasks with a removal still pending, e.g. one removed explicitly since the
                // last loop.
                if (!toRemoveItems.containsKey(task)) {
                    return task;
                }
            }
        }
        // Null when the queue is empty or every task is blocked on dependencies; the thread then
        // waits for a dependency change or a new request.
        return null;
    }


    public Long getTimeDependentPriority(AbstractTask task) {
        return getTimeDependentPriority(task.getTimeAdded(), task.getPriority());
    }


    /**
     * Tasks will be sorted by priority and time
     * time + priority = result
     * task with max(result) wins and will be handled next
     *
     * @param timeIDleInMillisSeconds the time the task was added
     * @param priority
     * @return
     */
    public static Long getTimeDependentPriority(long timeIDleInMillisSeconds, int priority) {
        // Each millisecond waited counts like one priority point. Example: priority 5 added 1000
        // ms ago gives 1005, which beats priority 100 added now.
        long now = System.currentTimeMillis();


        // time task is in queue
        long timeInQueue = now - timeIDleInMillisSeconds;

        // priority
        long prio = priority;

        // return sum
        return prio + timeInQueue;
    }


    /**
     * @return the task with the lowest priority, or null if the queue is empty
     */
    protected AbstractTask getRequestWithLowestPriority() {
        Collections.sort(queue, new Comparator<AbstractTask>() {
            @Override
            public int compare(AbstractTask o1, AbstractTask o2) {
                //opposite to other sorter
                int result = Integer.valueOf(o1.getPriority()).compareTo(o2.getPriority());

                // if priority equal compare by time (newer will be first!)
                if (result == 0) {
                    // Among equal priorities the larger timeAdded sorts first, so the newest task
                    // is dropped first.
                    result = Long.valueOf(o2.getTimeAdded()).compareTo(o1.getTimeAdded());
                }

                return result;
            }
        });


        // Null on an empty queue.
        if (queue.size() > 0) {
            return queue.get(0);
        }
        return null;
    }


    /**
     * Affects only the running task, and only if it is cancelable.
     */
    public void cancelTask() {
        if (currentTask != null && currentTask.isCancelable()) {
            currentTask.cancel();
        }
    }


    /**
     * Compared by identity; the running task is refused and false is returned.
     */
    public boolean removeTask(AbstractTask task) {

        // if current Task do not remove from queue
        if (task != currentTask) {
            _removeTask(task, TaskRemoveReason.EXPLICIT);
            return true;
        } else {
            Log.warn("NOTRM: " + task.toString() + " cant be removed because it is on process", TAG);
        }
        return false;
    }

    /**
     * Null is ignored; removing the same task twice keeps the latest reason.
     */
    private void _removeTask(AbstractTask task, TaskRemoveReason reason) {
        if (task != null) {
            synchronized (toRemoveItems) {
                toRemoveItems.put(task, reason);
                notifyThread("removeFromQueue");
            }
        }
    }

    public void addTask(AbstractTask task) {
        if (task != null) {
            synchronized (toAddItems) {
                // _onAdded runs at call time, before the task reaches the queue on the processor
                // thread.
                task._onAdded();

                toAddItems.add(task);

                // add to queue as soon as possible
                notifyThread("addToQueue");
            }
        }
    }

    /**
     * Checks if queue has waiting or current requests
     *
     * @return
     */
    public boolean isProcessing() {
        // Pending removals are not taken into account.
        return (queue.size() > 0 || toAddItems.size() > 0);
    }


    public void setQueueFilter(TaskFilter filter) {
        this.filter = filter;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    public int getTaskCount() {
        // Example: 3 queued, 1 pending add and 1 pending removal gives 3.
        return queue.size() + toAddItems.size() - toRemoveItems.size();
    }

    public void setMaxQueueSize(int maxQueueSize) {
        this.maxQueueSize = maxQueueSize;
    }

    @Override
    public void onConnectionDependenciesAdded(Integer dependency, boolean isNew) {
        Log.info("Dependency " + SdkStatus.valueOf(dependency.intValue()) + " added -> notifyQeuue", TAG);
        // Wakes the thread so blocked tasks have their dependencies checked again.
        notifyThread("notifyConnectionDependenciesChanged");
    }

    @Override
    public void onConnectionDependenciesRemoved(Integer dependency, boolean isNew) {
        Log.info("Dependency " + SdkStatus.valueOf(dependency.intValue()) + " removed -> notifyQeuue", TAG);
        notifyThread("notifyConnectionDependenciesChanged");
    }

    /**
     * Register a listener (aka callback)
     *
     * @param callback
     */
    public void addCallback(QueueCallback callback) {
        synchronized (callbacks) {
            if (callback != null) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Unregister a listener
     *
     * @param callback
     */
    public void removeCallback(QueueCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Unregister all listeners
     */
    public void removeAllCallbacks() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    /**
     * Same effect as removeAllCallbacks.
     */
    public void clearCallbacks() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    /**
     * The Tasks will be handled here
     */
    class QueueProcessorThread extends Thread {

        public QueueProcessorThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            while (!stop && processorThread == this) {
                Log.info("loop", TAG);
                addRemoveWaitingRequests();
                // The queue is changed here under the lock clearQueue takes.
                synchronized (toRemoveItems) {
                    cleanUpQueue();
                    checkQueueSize();
                }
                processQueue();

                // notifyThread also needs threadWaiter, so an add made after this check blocks
                // until wait() releases the lock and still wakes the thread. A notify that came
                // earlier in this loop, a stop, or a start of a newer thread, also keeps it from
                // waiting.
                synchronized (threadWaiter) {
                    if (!notified && processorThread == this && !toAddOrToRemoveRequestsExists()) {
                        _wait();
                    }
                    notified = false;
                }

            }
        }

        private void _wait() {
            // Callbacks run while the callbacks lock is held and receive the live queue.
            synchronized (callbacks) {
                for (QueueCallback callback : callbacks) {
                    callback.onWait(queue);
                }
            }


            //wait
            try {
                Log.info("wait", TAG);
                // An interrupt is only printed; the loop goes on unless stop is set.
                threadWaiter.wait();
                Log.info("resume", TAG);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


}
