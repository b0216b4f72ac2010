/*
 * Adds a third output slot to the two-output, single-input task; provideOutput3 sets the changed
 * flag and passes the Value to observers just as the other output methods do.
 */
package com.almefen.tools.pipeline.task;

import com.almefen.tools.pipeline.task.io.Output3;
import com.almefen.tools.pipeline.task.value.Value;

public abstract class TaskIn1Out3<In1, Out1, Out2, Out3> extends TaskIn1Out2<In1, Out1, Out2>
        implements Output3<Out1, Out2, Out3> {

    // constructors:
    public TaskIn1Out3(final Class inputType1) {
        super(inputType1);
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
        return getClass().getName() + "/TaskIn1Out3{" + mInputType1.getSimpleName() + "}";
    }
}
