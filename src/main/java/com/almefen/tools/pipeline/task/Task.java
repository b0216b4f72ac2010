/*
 * Abstract base for pipeline stages: a caller hands a Value to processInput and learns from the
 * returned Future whether the task accepted it, while results reach registered Observers through
 * notifyObservers. Every Observable method is overridden as final, so subclasses cannot change how
 * observers are registered or notified.
 */
package com.almefen.tools.pipeline.task;

import com.almefen.tools.pipeline.task.value.ImmediateValue;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Future;

public abstract class Task extends Observable {

    /**
     * Shared results that subclasses return from processInput to report accepted or rejected input
     * without building a new Future each call.
     */
    public static final ImmediateValue<Boolean> VALUE_TRUE = new ImmediateValue<>(Boolean.class, Boolean.TRUE);
    public static final ImmediateValue<Boolean> VALUE_FALSE = new ImmediateValue<>(Boolean.class, Boolean.FALSE);

    public Task() {
    }

    /**
     * The Future's Boolean tells whether this task handled the value; the subclasses here answer
     * with VALUE_TRUE or VALUE_FALSE.
     */
    public abstract Future<Boolean> processInput(Value value) throws Exception;

    @Override
    public final synchronized void addObserver(Observer o) {
        super.addObserver(o);
    }

    @Override
    public final synchronized void deleteObserver(Observer o) {
        super.deleteObserver(o);
    }

    @Override
    public final void notifyObservers() {
        super.notifyObservers();
    }

    @Override
    public final void notifyObservers(Object arg) {
        super.notifyObservers(arg);
    }

    @Override
    public final synchronized void deleteObservers() {
        super.deleteObservers();
    }

    @Override
    protected final synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    protected final synchronized void clearChanged() {
        super.clearChanged();
    }

    @Override
    public final synchronized boolean hasChanged() {
        return super.hasChanged();
    }

    @Override
    public final synchronized int countObservers() {
        return super.countObservers();
    }
}
