/*
 * Runs several sub-tasks as one queued task. On each run, onRun empties the sub-task list, lets
 * the subclass refill it through initRequests, and runs each sub-task in list order on the same
 * service. A callback added to each sub-task records its failure in a shared map. The map is
 * checked right after the loop, so only failures reported before run returns count. If any were
 * recorded, the bulk task throws BulkTaskFailedException, and the gateway is told of success or
 * failure.
 */
package com.almefen.bluloc.sdk.services.tasks.common;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.services.tasks.ExceptionUtils;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.queue.tasks.TaskCallback;
import com.almefen.matooi.client.service.AbstractService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public abstract class AbstractBulkTask extends AbstractTask<Void> {
    protected Gateway gateway;
    private LinkedList<AbstractTask> requests;
    /**
     * Keyed by sub-task, so a second failure of the same task replaces its first throwable.
     */
    private Map<AbstractTask, Throwable> failedRequests = new HashMap<>();

    protected AbstractBulkTask(Gateway gateway, int priority, long maxTimeInMillis) {
        super(priority, maxTimeInMillis);
        this.requests = new LinkedList<>();
        this.gateway = gateway;
        addConnectionDependency(SdkStatus.Internet.ordinal());
    }

    /**
     * Initiate the sub requests which should get executed inside this bulk request
     */
    protected abstract void initRequests();

    protected void addRequest(AbstractTask request) {
        this.requests.add(request);
    }

    /**
     * Returns the live list, not a copy; onRun clears it before initRequests, so sub-tasks must be
     * added from initRequests to be run.
     */
    protected LinkedList<AbstractTask> getRequests(){
        return this.requests;
    }

    protected void setRequests(LinkedList<AbstractTask> requests){
        this.requests = requests;
    }

    @Override
    public boolean checkDependencies() {
        // Own dependencies count too: if super fails, the result is false even when every sub-task
        // passes.
        boolean result = super.checkDependencies();
        Iterator subIt = requests.iterator();
        while(subIt.hasNext()) {
            AbstractTask t = (AbstractTask)subIt.next();
            // Stops at the first sub-task whose dependencies fail; before the first run the list
            // holds only what addRequest or setRequests put there.
            if (!t.checkDependencies()) {
                result = false;
                break;
            }
        }
        return result;
    }

    @Override
    public Void onRun(AbstractService service) throws Exception {
        // A run again starts from fresh sub-requests, without the failures of an earlier run.
        requests.clear();
        failedRequests.clear();
        initRequests();
        loadData(service);
        // Several failures end up in one exception, whose message lists each failed sub-task.
        if(failedRequests.size() > 0) {
            throw new BulkTaskFailedException(failedRequests);
        }
        return null;
    }

    @Override
    protected void onSuccess(Void result) {
        super.onSuccess(result);
        gateway.notifyInfo(ResponseCode.INFO_DOWNLOAD_SUCCESSFULL, "Download of data successfull", null);
    }

    @Override
    public void onFailure(Throwable exception) {
        super.onFailure(exception);
        gateway.notifyFailure(ResponseCode.FAILURE_DOWNLOAD, "Download of data failed: " + ExceptionUtils.generateFailureText(exception));
    }

    private void loadData(AbstractService service) throws Exception {
        for(AbstractTask request : requests){
            request.addCallback(new TaskCallback() {
                @Override
                public void onSucess(AbstractTask task, Object result) {
                }

                @Override
                public void onFailure(AbstractTask task, Throwable e) {
                    failedRequests.put(task, e);
                }

                @Override
                public void onDone(AbstractTask task) {

                }
            });
            // If run throws, the exception leaves onRun at once and the remaining sub-tasks are
            // skipped.
            request.run(service);
        }
    }
}
