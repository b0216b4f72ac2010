/*
 * Runs an item through a list of input filters and republishes whatever survives as its own single
 * output, notifying observers. Each filter is tried in list order until one reports true from
 * processInput; the anonymous observer picks up a filter's output and continues with the filters
 * after it, ending at this controller's provideOutput1. setValuePool pushes one pool to every
 * filter, so items they drop are released into the same pool.
 */
package com.almefen.indoorpositioning.input;

import com.almefen.indoorpositioning.model.ValuePool;
import com.almefen.tools.pipeline.core.TaskList;
import com.almefen.tools.pipeline.task.Task;
import com.almefen.tools.pipeline.task.io.Output1;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Future;

class InputFilterController extends Task implements Output1<Object>, ValuePool.Consumer {

    private TaskList mInputFilters;
    private boolean mHasValuePool;

    public InputFilterController(List<InputFilter> inputFilters){
        // An item a filter keeps goes on to the later filters in the list; once none of them
        // takes it, it is re-emitted as this controller's own output.
        mInputFilters = new TaskList(inputFilters, new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                try {
                    for (Task next = mInputFilters.getNext((Task) o); next != null; next = mInputFilters.getNext(next)) {
                        // get() blocks until the filter has finished with the item, before the
                        // next filter is tried.
                        if (next.processInput((Value) arg).get()) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Checked failures from a filter or from waiting on its future surface as
                    // unchecked, because update cannot throw.
                    throw new RuntimeException(e);
                }
                provideOutput1((Value)arg);
            }
        });
    }


    @Override
    public boolean hasValuePool() {
        return mHasValuePool;
    }

    @Override
    public void setValuePool(ValuePool valuePool) {
         mHasValuePool = valuePool != null;
        ValuePool.setPoolToConsumerList(mInputFilters,valuePool);
    }

    @Override
    public Future<Boolean> processInput(Value value) throws Exception {
        boolean resultProvided = false;
        Future<Boolean> result;
        for(int i = 0, size = mInputFilters.size(); i < size; i++){
            result = mInputFilters.get(i).processInput(value);

            if(result.get()){
                resultProvided = true;
                break;
            }
        }

        if(!resultProvided){
            provideOutput1(value);
        }


        // Always reports true, whether a filter took the item or it was emitted directly.
        return VALUE_TRUE;
    }

    @Override
    public void provideOutput1(Value<Object> output) {
        setChanged();
        notifyObservers(output);
    }


}
