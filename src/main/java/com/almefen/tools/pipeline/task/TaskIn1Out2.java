/*
 * Adds a second output slot to the single-input task; provideOutput2 notifies observers exactly as
 * provideOutput1 does, so observers receive only the Value and must tell the outputs apart by the
 * Value itself.
 */
package com.almefen.tools.pipeline.task;

import com.almefen.tools.pipeline.task.io.Output2;
import com.almefen.tools.pipeline.task.value.Value;

public abstract class TaskIn1Out2<In1, Out1, Out2> extends TaskIn1Out1<In1, Out1>
        implements Output2<Out1, Out2> {

    // constructors:
    public TaskIn1Out2(final Class<In1> inputType1) {
        super(inputType1);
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
        return getClass().getName() + "/TaskIn1Out2{" + mInputType1.getSimpleName() + "}";
    }
}
