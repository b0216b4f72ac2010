/*
 * Two-input task with three output slots; provideOutput3 sets the changed flag and then notifies
 * observers with the Value, so all three outputs reach observers through one notification path
 * that does not say which slot produced it.
 */
package com.almefen.tools.pipeline.task;

import com.almefen.tools.pipeline.task.io.Output3;
import com.almefen.tools.pipeline.task.value.Value;

public abstract class TaskIn2Out3<In1, In2, Out1, Out2, Out3> extends TaskIn2Out2<In1, In2, Out1, Out2>
        implements Output3<Out1, Out2, Out3> {

    // constructors:
    public TaskIn2Out3(final Class<In1> inputType1,
                       final Class<In2> inputType2) {
        super(inputType1, inputType2);
    }

    // methods:
    @Override
    public final void provideOutput3(final Value<Out3> output) {
        setChanged();
        notifyObservers(output);
    }

    // overrides Object:
    @Override
    public String toString() {
        return getClass().getName() + "/TaskIn2Out3{" +
                mInputType1.getSimpleName() + ", " +
                mInputType2.getSimpleName() + "}";
    }
}
