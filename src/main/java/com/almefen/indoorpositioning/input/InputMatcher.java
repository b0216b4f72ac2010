/*
 * Matches scan advertisements against the beacons received so far and emits a ScannedBeacon for
 * each match, while sensor events pass straight through to the second output. Beacons accumulate
 * in one list shared by every later match until clearAllBeacons empties it, so an advertisement
 * arriving before its beacon finds no match.
 */
package com.almefen.indoorpositioning.input;

import com.almefen.indoorpositioning.model.Advertisement;
import com.almefen.indoorpositioning.model.Beacon;
import com.almefen.indoorpositioning.model.ScannedBeacon;
import com.almefen.indoorpositioning.model.SensorEvent;
import com.almefen.indoorpositioning.model.ValuePool;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.ArrayList;
import java.util.List;

public abstract class InputMatcher extends InputPassThrough<Beacon,Advertisement,ScannedBeacon,SensorEvent>
                            implements ValuePool.Consumer{

    private ValuePool mValuePool;
    private final List<Beacon> mBeacons;

    /**
     * Constructs a matcher taking beacons, advertisements and
     * passed-through sensor events as input.
     */
    public InputMatcher() {
        super(Beacon.class, Advertisement.class, SensorEvent.class);
        mBeacons = new ArrayList<>();

    }

    @Override
    public boolean hasValuePool() {
        return mValuePool != null;
    }

    @Override
    public void setValuePool(ValuePool valuePool) {
        this.mValuePool = valuePool;
    }

    protected abstract ScannedBeacon matchBeacon(List<Beacon> availableBeacons, Advertisement advertisement);

    @Override
    public final void processInput1(Value<Beacon> input) {
        // Only the beacon itself is kept, and its wrapper goes back to the pool. A repeated beacon
        // is appended again, not merged.
        mBeacons.add(input.getValue());

        ValuePool.release(mValuePool,input);

    }

    @Override
    public final void processInput2(Value<Advertisement> input) {
       ScannedBeacon match = matchBeacon(mBeacons,input.getValue());

        ValuePool.release(mValuePool,input);

        if(match != null){
            // A fresh pooled wrapper carries the match; a null from matchBeacon drops the
            // advertisement without output.
            provideOutput1(ValuePool.acquire(mValuePool,ScannedBeacon.class,match));
        }
    }

    public void clearAllBeacons(){
        mBeacons.clear();
    }
}
