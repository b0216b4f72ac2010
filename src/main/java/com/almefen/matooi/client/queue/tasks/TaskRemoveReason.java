/*
 * Enumerates three reasons a task can be removed from a queue.
 */
package com.almefen.matooi.client.queue.tasks;

public enum TaskRemoveReason {
    TIMEOUT, PROCESSED, EXPLICIT;

}
