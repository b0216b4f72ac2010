/*
 * Passed to failure callbacks when a task exceeds its maximum run time.
 */
package com.almefen.matooi.client.queue.tasks;

public class TaskTimedOutException extends Exception{
    public TaskTimedOutException(String message){
        super(message);
    }
}
