package com.almefen.matooi.client.queue.dependencies;

/**
 * Called on the thread that changes the dependency while the manager holds its listener-set lock.
 */
public interface IDependencyChangedListener {

    /**
     * Called if a connection Dependency is added
     */
    void onConnectionDependenciesAdded(Integer dependency, boolean isNew);

    /**
     * Called if a connection Dependency is removed
     */
    void onConnectionDependenciesRemoved(Integer dependency, boolean isNew);

}
