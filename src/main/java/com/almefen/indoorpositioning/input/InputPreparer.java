/*
 * Gathers matched beacons and sensor events and, after each new input of either kind, asks the
 * subclass through prepareProcessing whether a ProcessingItem can be built from everything
 * gathered so far. A non-null item is emitted in a pooled value, then onCleanIntermediate gets the
 * same collections so a subclass can trim or clear them; nothing is cleared otherwise, so inputs
 * keep accumulating.
 */
package com.almefen.indoorpositioning.input;

import com.almefen.indoorpositioning.model.ProcessingItem;
import com.almefen.indoorpositioning.model.ScannedBeacon;
import com.almefen.indoorpositioning.model.SensorEvent;
import com.almefen.indoorpositioning.model.ValuePool;
import com.almefen.tools.pipeline.task.TaskIn2Out1;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class InputPreparer extends TaskIn2Out1<ScannedBeacon,SensorEvent, ProcessingItem> implements ValuePool.Consumer {

    private ValuePool mValuePool;

    /**
     * Created lazily on the first beacon; being a set, a beacon equal to one already held is not
     * added twice.
     */
    protected Set<ScannedBeacon> mScannedBeacons;
    protected List<SensorEvent> mSensorEvents;

    public InputPreparer() {
        super(ScannedBeacon.class, SensorEvent.class);
    }

    protected abstract ProcessingItem prepareProcessing(Set<ScannedBeacon> scannedBeacons, List<SensorEvent> sensorEvents);

    @Override
    public boolean hasValuePool() {
        return mValuePool != null;
    }

    @Override
    public void setValuePool(ValuePool valuePool) {
        this.mValuePool = valuePool;
    }

    @Override
    public final void processInput1(Value<ScannedBeacon> input) {
        if(mScannedBeacons == null) {
            mScannedBeacons = new HashSet<>();
        }
        mScannedBeacons.add(input.getValue());

        // Only the payload is kept; its wrapper returns to the pool before preparing.
        ValuePool.release(mValuePool,input);
        prepare();

    }

    @Override
    public final void processInput2(Value<SensorEvent> input) {
        if(mSensorEvents == null) {
            mSensorEvents = new ArrayList<>();
        }

        mSensorEvents.add(input.getValue());

        ValuePool.release(mValuePool,input);
        prepare();
    }

    private void prepare(){
        // While a collection is still null, an empty immutable one is passed, so subclasses must
        // not add to what they receive for that kind.
        ProcessingItem processingData = prepareProcessing(mScannedBeacons == null? Collections.<ScannedBeacon>emptySet() : mScannedBeacons,
                mSensorEvents == null? Collections.<SensorEvent>emptyList() : mSensorEvents);
        if(processingData != null){
            provideOutput1(ValuePool.acquire(mValuePool,ProcessingItem.class,processingData));
        }

        onCleanIntermediate(mScannedBeacons == null? Collections.<ScannedBeacon>emptySet() : mScannedBeacons,
                mSensorEvents == null? Collections.<SensorEvent>emptyList() : mSensorEvents);

    }

    protected void onCleanIntermediate(Set<ScannedBeacon> scannedBeacons, List<SensorEvent> sensorEvents){}
}
