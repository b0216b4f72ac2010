/*
 * Checks that an action with a capping of 3 can be confirmed three times and that a fourth
 * confirmation is refused with FAILURE_SOFT_CHECK_CAPPING_FAILED. The harness starts the SDK,
 * scans and approaches the entrance to obtain the action.
 */
package com.almefen.bluloc.sdk.services;

import com.almefen.bluloc.sdk.SdkHarness;
import com.almefen.bluloc.sdk.gateway.Message;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.model.FEDeviceAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {
    private final SdkHarness sdk = new SdkHarness().useLocalServer();
    private SdkServer server;

    @After
    public void tearDown() {
        sdk.stop();
        server.stop();
    }

    @Test
    public void confirmActionStopsAtTheActionsCapping() throws Exception {
        server = SdkServer.start();
        sdk.start();
        sdk.scan();
        FEDeviceAction action = sdk.approachEntrance().get(0);
        assertEquals(3, action.getCapping());
        // Clearing the messages leaves find only replies to the confirmations below.
        sdk.messages.clear();
        for (int i = 0; i < 3; i++) {
            sdk.api.confirmAction(action);
        }
        // Runs what is already due on the main looper, so a failure from the first three
        // confirmations would be in messages before the check.
        sdk.idleFor(0);
        assertNull(sdk.find(ResponseCode.FAILURE_SOFT_CHECK_CAPPING_FAILED));

        sdk.api.confirmAction(action);
        Message capped = sdk.waitFor(ResponseCode.FAILURE_SOFT_CHECK_CAPPING_FAILED);
        // The failure's data carries the refused action.
        assertEquals(action.getUuid(), ((FEDeviceAction) capped.getData()).getUuid());
    }
}
