/*
 * Task with two inputs that first tries the first input type through the inherited processInput
 * and only if that rejects the value compares against mInputType2 and calls processInput2. Output
 * still goes through the single inherited provideOutput1.
 */
package com.almefen.tools.pipeline.task;

import com.almefen.tools.pipeline.task.io.Input2;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.concurrent.Future;

public abstract class TaskIn2Out1<In1, In2, Out1> extends TaskIn1Out1<In1, Out1>
        implements Input2<In1, In2> {

    // fields:
    protected final Class<In2> mInputType2;

    // constructors:
    public TaskIn2Out1(final Class<In1> inputType1,
                       final Class<In2> inputType2) {
        super(inputType1);

        mInputType2 = inputType2;
    }

    // methods:
    @Override
    public Future<Boolean> processInput(final Value value) throws Exception {
        final Future<Boolean> returnValue;

        // The parent's answer is one of the shared constants; when In1 and In2 are the same class
        // the value always goes to processInput1 and never reaches processInput2.
        if (super.processInput(value).get()) {
            returnValue = Task.VALUE_TRUE;
        } else {
            if (value.getType() == mInputType2) {
                processInput2(value);
                returnValue = Task.VALUE_TRUE;
            } else {
                returnValue = Task.VALUE_FALSE;
            }
        }

        return returnValue;
    }

    // overrides Object:
    @Override
    public String toString() {
        return getClass().getName() + "/TaskIn2Out1{" +
                mInputType1.getSimpleName() + ", " +
                mInputType2.getSimpleName() + "}";
    }
}
