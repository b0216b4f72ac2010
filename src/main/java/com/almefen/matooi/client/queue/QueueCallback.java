package com.almefen.matooi.client.queue;

import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.queue.tasks.TaskRemoveReason;

import java.util.List;

/**
 * QueueCallbacks are informed about the events of a task queue
 * e.g. that a task is waiting or is currently processed
 *
 */
public class QueueCallback {

    /**
     * Called if a new Task was added to the queue
     *
     * @param task
     */
    public void onTaskAdded(AbstractTask task) {

    }


    /**
     * Is Called if a task was removed from queue
     *
     * @param task
     * @param reason
     */
    public void onTaskRemoved(AbstractTask task, TaskRemoveReason reason) {

    }

    /**
     * Task is about to be processed
     *
     * @param task
     */
    public void onProcess(AbstractTask task) {

    }


    /**
     * Called by the processor thread just before it blocks, with the live queue list rather than a
     * copy.
     */
    public void onWait(List<AbstractTask> queue) {

    }

    public void onTaskDone(AbstractTask currentTask) {

    }

    public void onTaskSuccess(AbstractTask currentTask, Object result) {

    }

    /**
     * Called when run throws anything but TaskTimedOutException; the task is then still removed as
     * PROCESSED.
     */
    public void onTaskFailure(AbstractTask currentTask, Throwable error) {

    }

}
