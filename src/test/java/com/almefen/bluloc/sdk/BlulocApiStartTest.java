package com.almefen.bluloc.sdk;

import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.services.core.BackgroundService;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app creates BlulocApi; without a server, since starting needs none.
 */
@RunWith(RobolectricTestRunner.class)
public class BlulocApiStartTest {
    private final SdkHarness sdk = new SdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void startBindsTheServiceAndTellsApiReady() {
        sdk.start();
        assertTrue(sdk.gained.contains(SdkStatus.BackgroundServiceStarted));
        // The access services report what the device has
        sdk.waitFor(SdkStatus.Bluetooth);
        sdk.waitFor(SdkStatus.Internet);
    }

    @Test
    public void aDestroyedServiceHearsNoMoreStatusChanges() {
        final List<Integer> heard = new ArrayList<>();
        BackgroundService destroyed = new BackgroundService() {
            @Override
            public void onConnectionDependenciesAdded(Integer status, boolean changed) {
                heard.add(status);
            }
        };
        // As the system destroys a started service, before it creates a new one
        destroyed.onDestroy();
        DependencyManager.getInstance().addFulfilledDependency(SdkStatus.Internet.ordinal());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aMissingServiceEntryIsReportedAsManifestFailure() {
        // As Android answers startService for a service the manifest lacks
        Context withoutService = new ContextWrapper(sdk.app) {
            @Override
            public ComponentName startService(Intent service) {
                return null;
            }
        };
        shadowOf(sdk.app).declareComponentUnbindable(new ComponentName(sdk.app, BackgroundService.class));
        sdk.api = new BlulocApi(withoutService, null);
        sdk.api.registerGatewayListener(sdk);
        // Sent before a listener could be registered, so it is asked for again
        sdk.api.resendCurrentMessages();
        assertNotNull(sdk.waitFor(ResponseCode.FAILURE_ANDROID_MANIFEST));
    }
}
