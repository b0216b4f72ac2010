/*
 * Base for named services that declare the names of the services they depend on; start logs and
 * then calls onStart, and stop calls onStop.
 */
package com.almefen.matooi.client.service;

import com.almefen.matooi.client.util.logging.Log;

public abstract class AbstractService implements IService {

    private String[] serviceDependencies;

    private String name;

    protected AbstractService(String name, String[] serviceDependencies) {
        this.name = name;
        this.serviceDependencies = serviceDependencies;
    }

    public String getName() {
        return name;
    }

    /**
     * ServiceManager starts each named dependency first and treats a null array as none.
     */
    public String[] getDependencies() {
        return serviceDependencies;
    }

    public void start() {
        Log.info("Starting service " + name + "...");
        onStart();
    };

    public void stop() {
        onStop();
    };

    public abstract void onStart();
    public abstract void onStop();
}
