package com.almefen.bluloc.sdk;

import com.almefen.bluloc.sdk.gateway.Message;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.FEDeviceAction;
import com.almefen.bluloc.sdk.model.FELocation;
import com.almefen.bluloc.sdk.model.FEScanResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs S2-S9 through BlulocApi as an app calls it, against sdkserver.SdkServer.
 */
@RunWith(RobolectricTestRunner.class)
public class BlulocApiTest {
    private final SdkHarness sdk = new SdkHarness().useLocalServer();
    private SdkServer server;
    private BlulocApi api;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        api = sdk.start();
    }

    @After
    public void tearDown() {
        sdk.stop();
        server.stop();
    }

    /**
     * startScan until the models are downloaded and the scanner runs.
     */
    private void scan() {
        api.setSphereNameAndAppKey(SdkHarness.SPHERE, SdkHarness.APP_KEY);
        api.setMotionDetectionEnabled(false);
        api.startScan();
        sdk.waitFor(SdkStatus.Scanning);
    }

    @Test
    public void credentialsRegisterTheDeviceUser() {
        api.setSphereNameAndAppKey(" " + SdkHarness.SPHERE + " ", SdkHarness.APP_KEY);
        sdk.waitFor(SdkStatus.Setup);
        assertEquals(SdkHarness.SPHERE, api.getSphereName());
        assertEquals(SdkHarness.APP_KEY, api.getAppKey());
        assertEquals(SdkHarness.SERVER, api.getServer());

        api.startScan();
        Message registered = sdk.waitFor(ResponseCode.INFO_REGISTERED_NEW_USER);
        sdk.waitFor(SdkStatus.LoggedIn);
        assertEquals(api.getUserToken(), registered.getData());
        assertEquals(api.getUserToken(), api.getUserToken(SdkHarness.SERVER, SdkHarness.SPHERE, SdkHarness.APP_KEY));
    }

    @Test
    public void scanTellsStatusActionsAndLocation() {
        scan();
        for (int i = 0; i < 3; i++) {
            sdk.advertise(1, 1, -65);
            sdk.advertise(1, 2, -70);
            sdk.advertise(1, 3, -75);
            sdk.idleFor(5000);
        }
        FEScanResult status = (FEScanResult) sdk.waitFor(ResponseCode.INFO_NEW_OVERALL_STATUS).getData();
        assertEquals(3, status.getCurrentFingerprints().size());
        List<FEDeviceAction> actions = (List<FEDeviceAction>) sdk.waitFor(ResponseCode.INFO_ACTIONS_RECEIVED).getData();
        assertEquals("Welcome", actions.get(0).getName());
        FELocation location = (FELocation) sdk.waitFor(ResponseCode.INFO_LOCATION_UPDATE).getData();
        assertTrue(location.isIndoorLocation());
        assertEquals(48.137, location.getLatitude(), 0.001);
        assertTrue(api.isScanning());

        api.stopScan();
        sdk.waitFor("scan stopped", () -> !api.isScanning());
    }
}
