/*
 * Three-input task that chains checks: the inherited processInput tries In1 and then In2, and only
 * when both reject the value does this method compare against mInputType3 and call processInput3.
 * A value matching none of the three types yields VALUE_FALSE.
 */
package com.almefen.tools.pipeline.task;

import com.almefen.tools.pipeline.task.io.Input3;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.concurrent.Future;

public abstract class TaskIn3Out1<In1, In2, In3, Out1> extends TaskIn2Out1<In1, In2, Out1>
        implements Input3<In1, In2, In3> {

    // fields:
    protected final Class<In3> mInputType3;

    // constructors:
    public TaskIn3Out1(final Class<In1> inputType1,
                       final Class<In2> inputType2,
                       final Class<In3> inputType3) {
        super(inputType1, inputType2);

        mInputType3 = inputType3;
    }

    // methods:
    @Override
    public Future<Boolean> processInput(final Value value) throws Exception {
        final Future<Boolean> returnValue;

        // Order decides the slot: if two input classes are equal, the earlier slot handles the
        // value, so processInput3 only sees types that differ from the first two.
        if (super.processInput(value).get()) {
            returnValue = Task.VALUE_TRUE;
        } else {
            if (value.getType() == mInputType3) {
                processInput3(value);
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
        return getClass().getName() + "/TaskIn3Out1{" +
                mInputType1.getSimpleName() + ", " +
                mInputType2.getSimpleName() + ", " +
                mInputType3.getSimpleName() + "}";
    }
}
