/*
 * Keeps one shared set of fulfilled integer dependencies and tells registered listeners when one
 * is added or removed. The single instance is created eagerly and reached through getInstance;
 * TaskQueue registers itself in its constructor so each change wakes its processor thread.
 * Listeners are called only when the set really changes, on the caller's thread, while the
 * listener set is locked.
 */
package com.almefen.matooi.client.queue.dependencies;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class DependencyManager {

    private static DependencyManager instance = new DependencyManager();

    private Set<IDependencyChangedListener> dependencieListener;
    private Set<Integer> fullifiledDependencies;

    public static DependencyManager getInstance() {
        return instance;
    }

    private DependencyManager() {
        resetDependencies();
    }

    /**
     * Replaces both sets with new empty ones, so this also drops every registered listener,
     * including any TaskQueue.
     */
    public void resetDependencies() {
        fullifiledDependencies = new HashSet<Integer>();
        dependencieListener = new HashSet<IDependencyChangedListener>();
    }


    private void notifyAllDependencieListenerAdded(Integer dependency) {
        synchronized (dependencieListener) {
            for (IDependencyChangedListener listener : dependencieListener) {
                // A listener that throws is printed and skipped so later listeners still hear of
                // the addition; the removal path has no such guard.
                try {

                    listener.onConnectionDependenciesAdded(dependency, true);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void notifyAllDependencieListenerRemoved(Integer dependency) {
        synchronized (dependencieListener) {
            for (IDependencyChangedListener listener : dependencieListener) {
                listener.onConnectionDependenciesRemoved(dependency, true);
            }
        }
    }

    public void addDependenciesChangedListener(IDependencyChangedListener listener) {
        synchronized (dependencieListener) {
            dependencieListener.add(listener);
        }
    }

    public void removeDependenciesChangedListener(IDependencyChangedListener listener) {
        synchronized (dependencieListener) {
            dependencieListener.remove(listener);
        }
    }

    public Set<Integer> getFullfiledConnectionDependencies() {
        // A sorted copy: callers can't change the live set and iterate in ascending order.
        return new TreeSet<Integer>(fullifiledDependencies);
    }

    public boolean isDependencyFullfilled(int dependency) {
        return fullifiledDependencies.contains(dependency);
    }

    public void addFulfilledDependency(Integer dataDependency) {
        // Set.add returns false for a duplicate, so adding an already fulfilled dependency
        // notifies nobody.
        if (fullifiledDependencies.add(dataDependency)) {
            notifyAllDependencieListenerAdded(dataDependency);
        }
    }

    public void removeFulfilledDependency(Integer dataDependency) {
        if (fullifiledDependencies.remove(dataDependency)) {
            notifyAllDependencieListenerRemoved(dataDependency);
        }
    }

}
