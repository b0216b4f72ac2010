package com.almefen.matooi.client.service;

import com.almefen.matooi.client.queue.QueueCallback;
import com.almefen.matooi.client.queue.TaskQueue;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.queue.tasks.RunnableWrapperTask;

public class TaskQueueService extends AbstractService {

	protected TaskQueue constrainedTaskQueue;
	
	protected TaskQueueService(String name, String[] dependencies){
		this(name, dependencies,null);
	}

    protected TaskQueueService(String name, String[] dependencies,QueueCallback callback){
        super(name,dependencies);
    	// The queue is built before start. onStart and onStop tie its lifecycle to this service.
    	constrainedTaskQueue = new TaskQueue(this);
    	constrainedTaskQueue.addCallback(callback);
    }

	@Override
	public void onStart() {
		constrainedTaskQueue.start();
    }

	@Override
	public void onStop() {
		constrainedTaskQueue.stop();
    }

	/**
	 * submits a runnable to the queue.
	 * the runnable is wrapped in a {@link RunnableWrapperTask} and then added to the queue for this TaskQueueService
	 */
	public void execute(Runnable command) {
		// Time limit 0, so the wrapped runnable is waited for without limit.
		constrainedTaskQueue.addTask(new RunnableWrapperTask(command, 0));
	}
	
	/**
	 * submits a task to the queue.
	 */
	public void execute(AbstractTask task){
	    constrainedTaskQueue.addTask(task);
	}

    /**
     * gets the TaskQueue-Object this service manages
     */
    public TaskQueue getQueue(){
        return constrainedTaskQueue;
    }
}
