/*
 * Decides whether the device has moved noticeably by reading the accelerometer while started. Each
 * sensor callback removes a running gravity estimate from the raw values and keeps the result in a
 * window of at most SCAN_COUNT samples. wasMoving sums the vectors in that window and compares the
 * length of the sum with a threshold kept in the data service preferences. start must be called
 * before samples arrive. The window list is shared between the sensor callback and the reading
 * thread and is only touched while holding the waiter lock.
 */
package com.almefen.bluloc.sdk.services.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.almefen.bluloc.sdk.services.ServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to detect if there is a significant movement or not,
 * based on the linear acceleration of the last recorded accelerometer events.
 */
public class MotionDetector implements SensorEventListener {
    private final static String TAG = MotionDetector.class.getSimpleName();

    private final static String PREFS_MOTION_DETECTOR_THRESHOLD_KEY = "MotionDetextorThreshold";
    private final static double PREFS_MOTION_DETECTOR_THRESHOLD_DEFAULT_VALUE = 2d;

    /**
     * Size of the sliding window: calculateMovement sums at most this many of the newest samples.
     */
    private final static int SCAN_COUNT = 10;


    private SensorManager mSensorManager;
    private Sensor mSensor;

    private final Object waiter = new Object();

    /**
     * Low-pass gravity estimate per axis, starting at zero; it is never reset, so it carries over
     * between stop and a later start.
     */
    private float[] gravity = new float[3];

    private List<InternAccelerationEvent> events = new ArrayList<>();

    /**
     * Constructor
     * @param context Context used to access the sensor service.
     */
    public MotionDetector(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Starts recording of the the movement. Stops with calling of the stop-Method.
     */
    public void start(){
        if(mSensor == null){
            throw new RuntimeException("Motion Detector has to be initialized before it can be started. Call init-Method at first!");
        }

        // sampling period in microseconds
        mSensorManager.registerListener(this, mSensor, 100);
        Log.d(TAG, "enable");
    }

    /**
     * Stops the recording of movements.
     */
    public void stop(){
        mSensorManager.unregisterListener(this);
        Log.d(TAG, "disable");
    }

    /**
     * Returns if the phone has moved significantly within the last recorded sensor events.
     * @return true if the phone was moved, false if not. 
     */
    public boolean wasMoving(){
        Log.d(TAG, "wasMoving");
        return calculateMovement();
    }

    /**
     * Adds the samples as vectors, so accelerations in opposite directions cancel out and only a
     * net shift across the window counts; an empty window gives length 0 and so false.
     */
    private boolean calculateMovement(){
        boolean movement = false;
        InternAccelerationEvent tempAccelerationEvent = new InternAccelerationEvent();
        
        // The samples are summed while holding the lock so the sensor callback cannot add or drop
        // one during the loop.
        synchronized (waiter) {
            for (InternAccelerationEvent event : events) {
                tempAccelerationEvent.add(event);
            }
        }

        Log.d(TAG, "acc-length: " + tempAccelerationEvent.length() + " / " + getThreshold() + " -> " + (tempAccelerationEvent.length() > getThreshold()));
        // Example: ten samples each with x = 0.3 and y = z = 0 sum to length 3.0, which is above
        // the default threshold 2.0, so the result is true.
        movement = (tempAccelerationEvent.length() > getThreshold()) ? true : false;

        return movement;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Weight of the old gravity value in the low-pass filter. Example: from zero, a first z
        // reading of 9.81 gives gravity z = 0.2 * 9.81 = 1.962, so the stored linear z is 7.848.
        float alpha = 0.8f;

        gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
        gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
        gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];

        InternAccelerationEvent internAccelerationEvent = new InternAccelerationEvent();
        internAccelerationEvent.x = (event.values[0] - gravity[0]);
        internAccelerationEvent.y = (event.values[1] - gravity[1]);
        internAccelerationEvent.z = (event.values[2] - gravity[2]);
        
        // Appends the newest sample and drops the oldest once the list exceeds SCAN_COUNT, so at
        // most ten samples are kept.
        synchronized (waiter) {
            events.add(internAccelerationEvent);
            if(events.size() > SCAN_COUNT){
                events.remove(0);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Mutable 3D vector used both for single samples and as the accumulator in calculateMovement;
     * length is its Euclidean norm.
     */
    private class InternAccelerationEvent {
        private float x;
        private float y;
        private float z;
        
        public void add(InternAccelerationEvent internAccelerationEvent) {
            this.x += internAccelerationEvent.x;
            this.y += internAccelerationEvent.y;
            this.z += internAccelerationEvent.z;
        }

        public double length(){
            return Math.sqrt(x*x + y*y + z*z);
        }
    }


    /**
     * Stored as a preference and read again on each check, so a new value takes effect for every
     * detector at its next wasMoving call.
     */
    public static void setThreshold(double threshold){
        ServiceHelper.getDataService().savePreference(PREFS_MOTION_DETECTOR_THRESHOLD_KEY, threshold);
    }

    public static double getThreshold(){
        return ServiceHelper.getDataService().loadPreference(PREFS_MOTION_DETECTOR_THRESHOLD_KEY, PREFS_MOTION_DETECTOR_THRESHOLD_DEFAULT_VALUE);
    }
}
