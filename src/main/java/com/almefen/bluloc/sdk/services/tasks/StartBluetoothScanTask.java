/*
 * Marks StartScanning as fulfilled in the shared dependency state. The task declares connection
 * dependencies on Ready, Bluetooth, LoggedIn and ServerVersion, so other tasks that depend on
 * StartScanning are gated behind all four. It starts no scanning itself. Any failure is reported
 * to the gateway as a BLE failure with generated text.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.gateway.Gateway;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.services.tasks.common.TaskPriority;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.almefen.matooi.client.queue.tasks.AbstractTask;
import com.almefen.matooi.client.service.AbstractService;

/**
 * This task marks the start of Bluetooth scanning as fulfilled once its dependencies are met.
 */
public class StartBluetoothScanTask extends AbstractTask<Void> {

    private Gateway gateway;

    public StartBluetoothScanTask(Gateway gateway) {
        super(TaskPriority.CONNECTION_START_SCANNING, 60000L);
        addConnectionDependency(SdkStatus.Ready.ordinal());
        addConnectionDependency(SdkStatus.Bluetooth.ordinal());
        addConnectionDependency(SdkStatus.LoggedIn.ordinal());
        addConnectionDependency(SdkStatus.ServerVersion.ordinal());
        this.gateway = gateway;
    }

    @Override
    protected Void onRun(AbstractService service) throws Exception {
        // Only the dependency flag changes here, and the Void result is always null.
        DependencyManager.getInstance().addFulfilledDependency(SdkStatus.StartScanning.ordinal());
        return null;
    }

    @Override
    protected void onFailure(Throwable throwable) {
        super.onFailure(throwable);
        gateway.notifyFailure(ResponseCode.FAILURE_BLE, "Failed to start scanning: " + ExceptionUtils.generateFailureText(throwable));
    }
}
