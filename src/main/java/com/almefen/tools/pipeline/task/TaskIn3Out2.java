/*
 * Three-input task with a second output slot; it inherits the chained input routing across
 * mInputType1 to mInputType3, and provideOutput2 publishes through setChanged followed by
 * notifyObservers, the same path provideOutput1 uses.
 */
package com.almefen.tools.pipeline.task;

import com.almefen.tools.pipeline.task.io.Output2;
import com.almefen.tools.pipeline.task.value.Value;

public abstract class TaskIn3Out2<In1, In2, In3, Out1, Out2> extends TaskIn3Out1<In1, In2, In3, Out1>
        implements Output2<Out1, Out2> {

    // constructors:
    public TaskIn3Out2(final Class<In1> inputType1,
                       final Class<In2> inputType2,
                       final Class<In3> inputType3) {
        super(inputType1, inputType2, inputType3);
    }

    // methods:
    @Override
    public final void provideOutput2(final Value<Out2> output) {
        // setChanged must come before notifyObservers, or observers are not called.
        setChanged();
        notifyObservers(output);
    }

    // overrides Object:
    @Override
    public String toString() {
        return getClass().getName() + "/TaskIn3Out2{" +
                mInputType1.getSimpleName() + ", " +
                mInputType2.getSimpleName() + ", " +
                mInputType3.getSimpleName() + "}";
    }
}
