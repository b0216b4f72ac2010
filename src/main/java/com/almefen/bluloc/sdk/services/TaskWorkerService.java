/*
 * Queues account and scanning work for the SDK. Each public request method wraps its arguments in
 * a task object and hands it to the inherited execute, and cancelAllTasks empties the inherited
 * constrained queue. The constructor passes this class's simple name and DataService.NAME to the
 * queue base class.
 */
package com.almefen.bluloc.sdk.services;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.model.AbstractDataModel;
import com.almefen.bluloc.sdk.services.tasks.LoginTask;
import com.almefen.bluloc.sdk.services.tasks.RegisterTask;
import com.almefen.bluloc.sdk.services.tasks.StartBluetoothScanTask;
import com.almefen.bluloc.sdk.services.tasks.UpdateModelTask;
import com.almefen.matooi.client.service.TaskQueueService;

public class TaskWorkerService extends TaskQueueService {
    public static final String NAME = TaskWorkerService.class.getSimpleName();

    public TaskWorkerService() {
        super(NAME, new String[]{DataService.NAME});
    }


    public void register(Gateway gateway){
        execute(new RegisterTask(gateway));
    }

    public void login(Gateway gateway, String userToken, String password){
        execute(new LoginTask(gateway, userToken, password));
    }

    public void startPeriodicalScan(Gateway gateway){
        execute(new StartBluetoothScanTask(gateway));
    }

    public void updateModel(Gateway gateway, AbstractDataModel model){
        execute(new UpdateModelTask(gateway, model));
    }

    /**
     * Empties constrainedTaskQueue through clearQueue; no other state of this service is touched
     * here.
     */
    public void cancelAllTasks(){
        constrainedTaskQueue.clearQueue();
    }
}
