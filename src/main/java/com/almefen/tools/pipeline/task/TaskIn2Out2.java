/*
 * Two-input task with a second output slot; input routing is inherited unchanged, and
 * provideOutput2 marks the task changed before notifying observers with the Value, the same path
 * provideOutput1 uses.
 */
package com.almefen.tools.pipeline.task;

import com.almefen.tools.pipeline.task.io.Output2;
import com.almefen.tools.pipeline.task.value.Value;

public abstract class TaskIn2Out2<In1, In2, Out1, Out2> extends TaskIn2Out1<In1, In2, Out1>
        implements Output2<Out1, Out2> {

    // constructors:
    public TaskIn2Out2(final Class<In1> inputType1,
                       final Class<In2> inputType2) {
        super(inputType1, inputType2);
    }

    // methods:
    @Override
    public final void provideOutput2(final Value<Out2> output) {
        setChanged();
        notifyObservers(output);
    }

    // overrides Object:
    @Override
    public String toString() {
        return getClass().getName() + "/TaskIn2Out2{" +
                mInputType1.getSimpleName() + ", " +
                mInputType2.getSimpleName() + "}";
    }
}
