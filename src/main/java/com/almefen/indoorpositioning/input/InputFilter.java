package com.almefen.indoorpositioning.input;

import com.almefen.indoorpositioning.model.ValuePool;
import com.almefen.tools.pipeline.task.TaskIn1Out1;
import com.almefen.tools.pipeline.task.value.Value;

/**
 * Base class for filters for input items.
 * @param <FilterType> the type of items the filter works on.
 */
public abstract class InputFilter<FilterType> extends TaskIn1Out1<FilterType,FilterType> implements ValuePool.Consumer {

    /**
     * Null until setValuePool is called; hasValuePool reports whether one was set.
     */
    private ValuePool mValuePool;

    /**
     * Constructs a filter for items of the given type.
     */
    protected InputFilter(Class<FilterType> inputType1) {
        super(inputType1);
    }

    @Override
    public boolean hasValuePool() {
        return mValuePool != null;
    }

    @Override
    public void setValuePool(ValuePool valuePool) {
        this.mValuePool = valuePool;
    }

    /**
     * Processes a input event when arrived
     * @param input the event to analyze.
     */
    @Override
    public final void processInput1(Value<FilterType> input) {
        FilterType deviceInfo = input.getValue();

        boolean result = filter(deviceInfo);

        // A false result forwards the same Value object unchanged. A true result ends the item
        // here and returns its value to the pool.
        if(!result) {
            provideOutput1(input);
        }else {
            ValuePool.release(mValuePool, input);
        }
    }

    /**
     * Return true to drop the item, false to keep it.
     */
    protected abstract boolean filter(FilterType filterItem);
}
