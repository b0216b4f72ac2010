/*
 * Unchecked exception that holds the failed sub-tasks of a bulk task with their throwables. Its
 * localized message adds one line per failure.
 */
package com.almefen.bluloc.sdk.services.tasks.common;

import com.almefen.bluloc.sdk.services.tasks.ExceptionUtils;
import com.almefen.matooi.client.queue.tasks.AbstractTask;

import java.util.Iterator;
import java.util.Map;

class BulkTaskFailedException extends RuntimeException {
    private Map<AbstractTask, Throwable> requests;

    public BulkTaskFailedException(Map<AbstractTask, Throwable> requests) {
        super("some subrequest failed");
        this.requests = requests;
    }

    @Override
    public String getLocalizedMessage() {
        String result = super.getLocalizedMessage();

        // Example result: "some subrequest failed\nLoadX: <failure text>". Lines follow HashMap
        // key order, not the order the sub-tasks ran in.
        Iterator funcIt = requests.keySet().iterator();
        while (funcIt.hasNext()) {
            AbstractTask execInside = (AbstractTask) funcIt.next();
            result += "\n" + execInside.getClass().getSimpleName() + ": "
                    + ExceptionUtils.generateFailureText(requests.get(execInside));
        }
        return result;
    }
}
