package com.almefen.matooi.client.queue.tasks;

import com.almefen.matooi.client.queue.QueueCallback;
import com.almefen.matooi.client.queue.TaskQueue;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.service.AbstractService;
import com.almefen.matooi.client.util.logging.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A Task that gets run by some external executor or a TaskQueue
 * This also acts as a Callback for tasks. Override only the callbacks you need.
 *
 */
public abstract class AbstractTask<T> {

	//list of connection dependencies this Task can have
    private List<Integer> dependencies;

    private List<TaskCallback> taskCallbacks = new ArrayList<TaskCallback>();

    /**
     * Lock object for the current run. It stays null until run() is first called, and cancel()
     * notifies it to release the waiting queue thread early.
     */
    private Object waiter = null;
    /**
     * Zero or negative means run() waits for onRun without a time limit.
     */
    private long maxTimeInMillis = 0;

    /**
     * -1 until the matching timestamp is recorded.
     */
    private long timeAdded = -1;
    private long timeExecuted = -1;

    private int priority = 0;

    private Throwable exception;
    private T result;
    /**
     * Set only after onRun returns without throwing, so a null result still counts as success.
     */
    private Boolean runFinished = false;


    /**
     * A maxTimeInMillis of 0 or less lets onRun run without a time limit.
     */
    public AbstractTask(int priority, long maxTimeInMillis) {
        this.maxTimeInMillis = maxTimeInMillis;
        dependencies = new ArrayList<Integer>();
        this.priority = priority;
    }

    public AbstractTask(int priority, long maxTimeInMillis, TaskCallback taskCallback){
        this(priority,maxTimeInMillis);
        taskCallbacks.add(taskCallback);
    }


    /**
     * method which will be called when task got added to a queue
     */
    public void onAdded(){

    }
    /**
     * this method gets called before the task gets executed and should have no unnecessary computational overhead
     */
    public void onPreRun(){

    }

    /**
     * method will be called when task finished his execution and regards if successfull or unsuccessful
     */
    protected void onDone(){

    }

    /**
     * method will be called when task got executed and onRun-method returns successfully
     * you'll get the return value of the tasks onRun-method
     */
    protected void onSuccess(T result) {

    }

    /**
     * Method which gets called when the task failed or timed out
     * defines what the tasks does on failure
     */
    protected void onFailure(Throwable exception) {
        // run() always passes a non-null exception here, either from onRun or a
        // TaskTimedOutException.
        Log.error("Error while processing " + getClass().getSimpleName() + " -> " + exception.getMessage(), "Queue");
        exception.printStackTrace();
    }

    /**
     * Here the task can be canceled if it "isCancelable"
     * So if something wants to interrupt this task, invoke this method
     * @return if there was something to cancel
     */
    public boolean cancel(){
        // Only releases the queue thread waiting in run(). onRun's own thread keeps going, and
        // run() then reports a TaskTimedOutException if onRun had not finished.
        if (waiter != null) {
            synchronized (waiter) {
                waiter.notify();
            }
        }
        // True once any run has started, because waiter is never set back to null.
        return waiter != null;
    }

    /**
     * Internal Callback which records the time the task got added and calls onAdded
     */
    public final void _onAdded() {
        timeAdded = System.currentTimeMillis();
        onAdded();
    }

    /**
     * This method will be called by TaskQueue
     * Do not use any synchronisation lock in here - there is one locked in the nested method already.
     */
    public final void run(final AbstractService service) {
        run(service,null);
    }

    /**
     * This method will be called by a TaskQueue
     * Wrapping the actual task execution in another Thread with a locking object, so if the specified
     * maxRunTime expires, cancel the whole Runnable with the locking object.
     */
    public final void run(final AbstractService service,List<QueueCallback> queueCallbacks){
        // Runs on the calling queue thread, before the worker thread exists.
        onPreRun();

        // New lock per call, so cancel() always targets the run started last.
        waiter = new Object();

        Thread thread = new Thread("Cancelable Task Thread"){
            @Override
            public void run(){
                try{
                    // Everything in this thread must end by notifying waiter, whether onRun
                    // returned or threw.
                    Log.info("doRun: " + AbstractTask.this.toString(), "Tasks");
                    result = AbstractTask.this.onRun(service);
                    runFinished = true;
                }catch(Throwable t){
                    exception = t;
                }
                // Wakes the queue thread before maxTimeInMillis elapses.
                synchronized(waiter){
                    waiter.notify();
                }
            }
        };

        //This happens in the original Queue-Thread
        synchronized(waiter){
            try{
                // The worker starts while this lock is held, so its notify can only come once
                // wait has released the lock; a notify with no waiter would be lost.
                thread.start();
                if(thread.isAlive()){
                    if(maxTimeInMillis <= 0){
                        waiter.wait();
                    }else{
                        waiter.wait(maxTimeInMillis);
                    }
                }
            }catch(Exception ex){
                // An interrupt lands here and falls through to the timeout check below.
                ex.printStackTrace();
            }
        }

        //Timeout happened
        if(!runFinished && exception == null){
            // Neither returned nor threw: the wait timed out or cancel() woke it. With 5000 ms the
            // message ends "MaxRunTime:5000 ms".
            exception = new TaskTimedOutException("Task " + this.toString() + "timedOut! MaxRunTime:" + maxTimeInMillis + " ms");
        }

        // Order in both branches: the task's own hook, then task callbacks, then queue callbacks.
        if(exception == null){
            Log.info("onSuccess: " + this.toString(), TaskQueue.TAG);
            onSuccess(result);

            //local callbacks
            for(TaskCallback listener: taskCallbacks){
                listener.onSucess(this, result);
            }

            //global callbacks
            if(queueCallbacks != null){
                for (QueueCallback listener : queueCallbacks) {
                    listener.onTaskSuccess(this, result);
                }
            }
        }else{
            Log.info("onFailure: " + this.toString(), TaskQueue.TAG);
            onFailure(exception);

            //local callbacks
            for(TaskCallback listener: taskCallbacks){
                listener.onFailure(this, exception);
            }
            //global callbacks
            if(queueCallbacks != null){
                for (QueueCallback listener : queueCallbacks) {
                    listener.onTaskFailure(this, exception);
                }
            }
        }

        // The done chain follows success or failure, in the same order.
        Log.info("onDone: " + this.toString(), TaskQueue.TAG);
        onDone();
        //local callbacks
        for(TaskCallback listener: taskCallbacks){
            listener.onDone(this);
        }
        //global callbacks
        if(queueCallbacks != null){
            for (QueueCallback listener : queueCallbacks) {
                listener.onTaskDone(this);
            }
        }
    }

    /**
     * it'll possible to add multiple state changed listeners to every task - consider that
     */
    public void addCallback(TaskCallback listener){
        // Null listeners are dropped silently.
        if(listener != null)
            taskCallbacks.add(listener);
    }

    public void removeStateChangedListeners(){
        // Also drops the callback passed to the constructor.
        taskCallbacks = new ArrayList<TaskCallback>();
    }

    /**
     * gets time when added to the queue
     */
    public long getTimeAdded() {
        return timeAdded;
    }
    /**
     * This or any subclass should not override this method
     */
    public final void setTimeExecuted(){
        timeExecuted = System.currentTimeMillis();
    }
    /**
     * gets time when executed, -1 if not executed yet
     */
    public long getTimeExecuted() {
        return timeExecuted;
    }

    /**
     * Defaults to true; RunnableWrapperTask returns false.
     */
    public boolean isCancelable() {
        return true;
    }

    public void reset() {
        // Clears only the stored exception; result and runFinished keep their values.
        exception = null;
    }

    protected void addConnectionDependency(Integer _dataDependency) {
        dependencies.add(_dataDependency);

    }

    /**
     * if this task depends on a connection indicator, it cant run yet when this condition isnt fullfilled
     **/
    public boolean checkDependencies() {
        // Every dependency must be fulfilled. An empty list always passes.
        for (Integer de : dependencies) {
            if (!DependencyManager.getInstance().isDependencyFullfilled(de)) {
                // valueOf clamps out-of-range ids, so this log line never throws for a bad id.
                Log.debug("Dependency " + SdkStatus.valueOf(de) + " isnt fullfilled", TaskQueue.TAG);
                return false;
            }
        }
        return true;
    }

    /**
     * method which always gets executed in any subclass
     * the generic return type T represents the type of return-value you'll gain when the task
     * was executed successful
     */
    protected abstract T onRun(final AbstractService service) throws Throwable;

    /**
     * Get the priority of this task
     *
     * @return priority
     */
    public int getPriority() {
        return priority;
    }


    /**
     * necessary because we can put Tasks on a queue which may be taking an hour to be executed
     * after an hour there may be a different configuration so this task is not anymore neccessary to execute
     */
    public boolean isValidAnymore() {
        return true;
    }

    /**
     * whether only one task of this kind is allowed in the queue at a time
     */
    public boolean onlyOneAtQueueAllowed() {
        return false;
    }

    @Override
    public String toString() {
        // Used in the log lines and the timeout message.
        return this.getClass().getSimpleName() + " Prio: " + this.getPriority();
    }
}
