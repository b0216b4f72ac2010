package com.almefen.indoorpositioning.processing;

import com.almefen.indoorpositioning.model.ProcessingItem;
import com.almefen.tools.pipeline.task.TaskIn1Out1;
import com.almefen.tools.pipeline.task.value.Value;

/**
 * Processes an input to process it before further calculation in other processing tasks.
 *
 */

public abstract class PreProcessor extends TaskIn1Out1<ProcessingItem, ProcessingItem> {

    public PreProcessor() {
        super(ProcessingItem.class);
    }

    @Override
    public final void processInput1(Value<ProcessingItem> pVal) {
        // Changes the item in place and forwards the same wrapper, so no value is acquired or
        // released here.
        preprocess(pVal.getValue());
        provideOutput1(pVal);
    }

    protected abstract void preprocess(ProcessingItem item);
}
