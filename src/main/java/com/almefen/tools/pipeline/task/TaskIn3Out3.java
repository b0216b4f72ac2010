/*
 * Three-input, three-output task ending the family; routing is inherited, and provideOutput3 is
 * final like the other output methods, so subclasses supply only the processInput methods and call
 * the provide methods to emit results.
 */
package com.almefen.tools.pipeline.task;

import com.almefen.tools.pipeline.task.io.Output3;
import com.almefen.tools.pipeline.task.value.Value;

public abstract class TaskIn3Out3<In1, In2, In3, Out1, Out2, Out3> extends TaskIn3Out2<In1, In2, In3, Out1, Out2>
        implements Output3<Out1, Out2, Out3> {

    // constructors:
    public TaskIn3Out3(final Class<In1> inputType1,
                       final Class<In2> inputType2,
                       final Class<In3> inputType3) {
        super(inputType1, inputType2, inputType3);
    }

    // methods:
    @Override
    public final void provideOutput3(final Value<Out3> output) {
        // The changed flag is set first, and Observable clears it again after notifying.
        setChanged();
        notifyObservers(output);
    }

    // overrides Object:
    @Override
    public String toString() {
        return getClass().getName() + "/TaskIn3Out3{" +
                mInputType1.getSimpleName() + ", " +
                mInputType2.getSimpleName() + ", " +
                mInputType3.getSimpleName() + "}";
    }
}
