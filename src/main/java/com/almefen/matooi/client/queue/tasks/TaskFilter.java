package com.almefen.matooi.client.queue.tasks;

/**
 * Given two equal tasks, returns the one to keep. It runs while task adding is synchronized.
 */
public abstract class TaskFilter {

    /**
     * if you add a task to the queue that is equal - you get a choice which task is the best - remove one of them
     * for example your apps locale changes so your no more necessary to search on the server - use the new one or
     * recall it again if already searching on the server
     * rember that this query should'nt be too long because the adding of tasks gets synchronized again and again.
     * @return the best task to keep
     */
    public abstract AbstractTask filterDuplicateTask(AbstractTask oldTask,AbstractTask newTask);
}
