/*
 * Wraps a MotionDetector so the accelerometer only runs while movement is being asked for. Each
 * wasMoving call starts the detector if it is not running, stamps the request time and schedules a
 * check on a shared single-thread executor. That check stops the detector when no newer request
 * came within DISABLE_MOTION_DETECTOR_AFTER milliseconds. While the feature is disabled in the
 * preferences, the detector is never started and the answer is always true.
 */
package com.almefen.bluloc.sdk.services.motion;

import android.content.Context;
import android.util.Log;

import com.almefen.bluloc.sdk.services.ServiceHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MotionDetectorController {
    private static final String PREFS_MOTION_DETECTOR_CONTROLLER_ENABLED_KEY = "MotionDetectorEnabled";
    private static final boolean PREFS_MOTION_DETECTOR_CONTROLLER_ENABLED_DEFAULT_VALUE = true;
    private static final long DISABLE_MOTION_DETECTOR_AFTER = 10000;
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    private MotionDetector motionDetector = null;

    private boolean isRunning = false;
    private long lastMovementRequest = 0;

    public MotionDetectorController(Context context){
        motionDetector = new MotionDetector(context);
    }

    public boolean wasMoving(){
        // Stays true when the feature is disabled, so a caller treats the device as moving.
        boolean result = true;
        if(isEnabled()){
            if(!isRunning){
                motionDetector.start();
                isRunning = true;
            }

            // Each call schedules its own check 10100 ms later. Example: calls at 0 and 5000 ms;
            // the check at 10100 sees 5000 + 10000 > 10100 and keeps running, and the check at
            // 15100 stops the detector.
            worker.schedule(new Runnable(){
                @Override
                public void run() {
                    Log.d("MotionDetector", "checkStatus alpha: " + (System.currentTimeMillis() - lastMovementRequest));
                    if(lastMovementRequest + DISABLE_MOTION_DETECTOR_AFTER <= System.currentTimeMillis()) {
                        motionDetector.stop();
                        isRunning = false;
                    }
                }
            }, DISABLE_MOTION_DETECTOR_AFTER + 100, TimeUnit.MILLISECONDS);

            // Set after scheduling; the check reads it only when it runs, so it sees this call's
            // time.
            lastMovementRequest = System.currentTimeMillis();

            result = motionDetector.wasMoving();
        }
        return result;
    }

    public static void setEnabled(boolean value){
        ServiceHelper.getDataService().savePreference(PREFS_MOTION_DETECTOR_CONTROLLER_ENABLED_KEY, value);
    }

    public static boolean isEnabled(){
        return ServiceHelper.getDataService().loadPreference(PREFS_MOTION_DETECTOR_CONTROLLER_ENABLED_KEY, PREFS_MOTION_DETECTOR_CONTROLLER_ENABLED_DEFAULT_VALUE);
    }
}
