/*
 * Answers whether the device moved lately by asking the MotionDetectorController that it builds in
 * its constructor. The service depends on DataService and does nothing on start or stop.
 */
package com.almefen.bluloc.sdk.services;

import android.content.Context;

import com.almefen.bluloc.sdk.services.motion.MotionDetectorController;
import com.almefen.matooi.client.service.AbstractService;

/**
 * Tells the positioning whether the device moved lately, by the MotionDetectorController.
 */
public class MotionDetectorService extends AbstractService {
    public static final String NAME = MotionDetectorService.class.getSimpleName();

    private MotionDetectorController controller;

    public MotionDetectorService(Context context) {
        // The dependency on DataService is declared by that service's NAME.
        super(NAME, new String[]{DataService.NAME});
        controller = new MotionDetectorController(context);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public boolean wasMoving() {
        return controller.wasMoving();
    }
}
