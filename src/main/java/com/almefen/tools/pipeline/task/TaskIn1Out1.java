/*
 * Task with one input and one output: processInput passes a Value whose type equals the input
 * class to processInput1, and subclasses publish results through provideOutput1, which marks the
 * task changed and notifies observers.
 */
package com.almefen.tools.pipeline.task;

import com.almefen.tools.pipeline.task.io.Input1;
import com.almefen.tools.pipeline.task.io.Output1;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.concurrent.Future;

public abstract class TaskIn1Out1<In1, Out1> extends Task implements Input1<In1>, Output1<Out1> {

    // fields:
    protected final Class<In1> mInputType1;

    // constructors:
    protected TaskIn1Out1(final Class<In1> inputType1) {
        super();

        mInputType1 = inputType1;
    }

    // methods:
    @Override
    public Future<Boolean> processInput(final Value value) throws Exception {
        final Future<Boolean> returnValue;

        // The class is matched exactly with ==, so a Value whose type is a subclass of mInputType1
        // is rejected and VALUE_FALSE is returned.
        if (value.getType() == mInputType1) {
            processInput1(value);
            returnValue = Task.VALUE_TRUE;
        } else {
            returnValue = Task.VALUE_FALSE;
        }

        return returnValue;
    }

    @Override
    public final void provideOutput1(final Value<Out1> output) {
        // Observable.notifyObservers does nothing unless the changed flag is set, so setChanged
        // must come first.
        setChanged();
        notifyObservers(output);
    }

    // overrides Object:
    @Override
    public String toString() {
        return getClass().getName() + "/TaskIn1Out1{" + mInputType1.getSimpleName() + "}";
    }
}
