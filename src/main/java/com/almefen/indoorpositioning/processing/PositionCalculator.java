/*
 * Final pipeline stage that turns a ProcessingItem into a Location through the subclass's
 * calculate method. It returns the incoming value wrapper to an optional ValuePool and wraps the
 * result through the same pool.
 */
package com.almefen.indoorpositioning.processing;

import com.almefen.indoorpositioning.model.Location;
import com.almefen.indoorpositioning.model.ProcessingItem;
import com.almefen.indoorpositioning.model.ValuePool;
import com.almefen.tools.pipeline.task.TaskIn1Out1;
import com.almefen.tools.pipeline.task.value.Value;

/**
 * Converts a ProcessingItem to a Location by calculating the position. This is the last stage
 * of the pipeline in the positioning system.
 *
 */

public abstract class PositionCalculator
        extends TaskIn1Out1<ProcessingItem, Location>
        implements ValuePool.Consumer {

    private ValuePool mValuePool;

    public PositionCalculator() {
        super(ProcessingItem.class);
    }

    @Override
    public boolean hasValuePool() {
        return mValuePool != null;
    }

    @Override
    public void setValuePool(ValuePool valuePool) {
        mValuePool = valuePool;
    }

    @Override
    public final void processInput1(Value<ProcessingItem> pVal) {
        final Location out = calculate(pVal.getValue());
        // The input wrapper goes back to the pool only after calculate has read the item; with no
        // pool set, the static release does nothing.
        ValuePool.release(mValuePool, pVal);
        // A null result emits nothing downstream.
        if (out != null) {
            provideOutput1(ValuePool.acquire(mValuePool, Location.class, out));
        }
    }

    protected abstract Location calculate(ProcessingItem item);
}
