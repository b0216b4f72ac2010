/*
 * Wraps a plain Runnable as a priority-zero queue task whose result is always null.
 */
package com.almefen.matooi.client.queue.tasks;

import com.almefen.matooi.client.service.AbstractService;

/**
 * put a normal Runnable into a queue
 */
public class RunnableWrapperTask extends AbstractTask {

    private Runnable runnable;

    public RunnableWrapperTask(Runnable runnable,long maxRunTime) {
        // A maxRunTime of zero or less makes the queue wait for the Runnable with no time limit.
        super(0,maxRunTime);
        this.runnable = runnable;
    }

    @Override
    protected Object onRun(final AbstractService service) throws Exception {
        runnable.run();
        return null;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }
}
