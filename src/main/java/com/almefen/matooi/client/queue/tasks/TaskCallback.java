package com.almefen.matooi.client.queue.tasks;

import java.util.EventListener;

/**
 * Callback Interface for code that wants to be notified about Tasks
 */
public interface TaskCallback extends EventListener {

	/**
	 * Called after the task's own onSuccess, with onRun's return value, which may be null.
	 */
	public void onSucess(AbstractTask task, Object result);

	/**
	 * The exception is either thrown by onRun or a TaskTimedOutException.
	 */
	public void onFailure(AbstractTask task, Throwable exception);
    /**
     * appears when task gets executed no matter if succeed or failed
     */
	public void onDone(AbstractTask task);

}
