/*
 * Checks how the SDK tells registering from logging in, and how it reports the server's login and
 * registration errors. setUp starts the local server, creates a device user there with a POST
 * whose email is built from TOKEN, then starts the SDK through SdkHarness. Each test sets sphere,
 * app key and optionally a user token, calls startScan, then reads gateway messages, gained
 * statuses or what the server recorded; loginFailure wraps that for attempts expected to fail.
 */
package com.almefen.bluloc.sdk.services.tasks;

import com.almefen.bluloc.sdk.BlulocApi;
import com.almefen.bluloc.sdk.SdkHarness;
import com.almefen.bluloc.sdk.gateway.ResponseCode;
import com.almefen.bluloc.sdk.gateway.SdkStatus;
import com.almefen.bluloc.sdk.model.intern.FEMatooiError;
import com.almefen.bluloc.sdk.services.ServiceHelper;
import com.almefen.matooi.client.queue.dependencies.DependencyManager;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import sdkserver.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Register vs log in, and the server's error codes that LoginTask and RegisterTask tell apart.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
    private static final String TOKEN = "known-token";

    private final SdkHarness sdk = new SdkHarness().useLocalServer();
    private SdkServer server;
    private BlulocApi api;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        // A device user the server knows already, e.g. from an earlier install
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost/m2b/matooi/rest/spheres/"
                + SdkHarness.SPHERE + "/model/bl_bluloc_device_user").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("X-matooi-apikey", SdkHarness.APP_KEY);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"bl_bluloc_device_user\":{\"email\":\"" + TOKEN + "@sdk-user.example\"}}").getBytes("UTF-8"));
        }
        assertEquals(201, post.getResponseCode());
        api = sdk.start();
    }

    @After
    public void tearDown() {
        sdk.stop();
        server.stop();
    }

    /**
     * Clears the messages first, so each call returns the text of its own FAILURE_LOGIN and not
     * one left from an earlier attempt in the same test.
     */
    private String loginFailure(String sphere, String appKey, String token) {
        sdk.messages.clear();
        api.setSphereNameAppKeyAndUserToken(sphere, appKey, token);
        api.startScan();
        return sdk.waitFor(ResponseCode.FAILURE_LOGIN).getMessage();
    }

    @Test
    public void aGivenTokenLogsInInsteadOfRegistering() {
        api.setSphereNameAppKeyAndUserToken(SdkHarness.SPHERE, SdkHarness.APP_KEY, TOKEN);
        api.startScan();
        sdk.waitFor(SdkStatus.LoggedIn);
        assertEquals(TOKEN, api.getUserToken());
        // The login sends the device's details back
        sdk.waitFor("device user PUT", () -> server.getPutModels().toString().contains("\"sdkVersion\":\"1.5.38\""));
        assertTrue(server.getPutModels().toString().contains(TOKEN + "@sdk-user.example"));
        // No INFO_REGISTERED_NEW_USER shows the login path was taken, not registration.
        assertNull(sdk.find(ResponseCode.INFO_REGISTERED_NEW_USER));
    }

    @Test
    public void wrongAppKeyOrSphereFailsTheLogin() {
        // A wrong app key and a wrong sphere name give the same message.
        assertEquals("Your app-key or sphere name is not correct.", loginFailure(SdkHarness.SPHERE, "WRONG_KEY", TOKEN));
        assertEquals("Your app-key or sphere name is not correct.", loginFailure("WRONG_SPHERE", SdkHarness.APP_KEY, TOKEN));
        assertFalse(sdk.gained.contains(SdkStatus.LoggedIn));
    }

    @Test
    public void anAppKeyNotActivatedFailsTheLogin() {
        assertEquals("The specified app key is not activated.", loginFailure(SdkHarness.SPHERE, "YOUR_RETIRED_APP_KEY", TOKEN));
    }

    @Test
    public void anUnknownTokenFailsTheLogin() {
        assertEquals("UserToken is unknown.", loginFailure(SdkHarness.SPHERE, SdkHarness.APP_KEY, "unknown-token"));
        assertFalse(sdk.gained.contains(SdkStatus.LoggedIn));
    }

    @Test
    public void aServerOutOfReachOrAnsweringPlainTextFailsTheLogin() throws Exception {
        // With the server stopped the connection is refused; it is started again so tearDown still
        // has a server to stop.
        server.stop();
        assertEquals("Login failed: Connection refused", loginFailure(SdkHarness.SPHERE, SdkHarness.APP_KEY, TOKEN));
        server = SdkServer.start();

        // As a proxy in between may answer
        FEMatooiError error = ServiceHelper.getConnectionService().getRetroConnection()
                .transformError(ResponseBody.create(MediaType.parse("text/plain"), "Bad Gateway"));
        assertEquals("Bad Gateway", error.getMessage());
    }

    @Test
    public void aLoginAnsweredWithoutAUserLogsNobodyIn() {
        // A successful reply carrying no user must leave the LoggedIn dependency unfulfilled.
        new LoginTask(null, TOKEN, "password").onSuccess(null);
        assertFalse(DependencyManager.getInstance().isDependencyFullfilled(SdkStatus.LoggedIn.ordinal()));
    }

    @Test
    public void aWrongAppKeyFailsTheRegistration() {
        // Without a user token the SDK registers, so the wrong key shows up as
        // FAILURE_REGSITRATION rather than FAILURE_LOGIN.
        api.setSphereNameAndAppKey(SdkHarness.SPHERE, "WRONG_KEY");
        api.startScan();
        assertEquals("Your app-key or sphere name is not correct.", sdk.waitFor(ResponseCode.FAILURE_REGSITRATION).getMessage());
        assertFalse(sdk.gained.contains(SdkStatus.LoggedIn));
    }
}
