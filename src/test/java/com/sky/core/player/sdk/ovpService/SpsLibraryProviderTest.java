/*
 * Checks the VOD token requests that the provider's API sends to a local store server. Each test
 * starts that server, publishes its port through the store.port system property and puts the old
 * value back afterwards. vodToken turns the API's callback into a future that completes with
 * whatever arrives first, either the payload or the error object. Each test casts that result to
 * the type it expects, so a cast that fails is itself a test failure. One test checks the stream
 * and heartbeat of owned titles, and the other checks the error codes for titles that are refused.
 */
package com.sky.core.player.sdk.ovpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sky.sps.api.common.AssetId;
import com.sky.sps.api.common.ProviderVariantId;
import com.sky.sps.api.common.SpsCommonPlayoutParams;
import com.sky.sps.api.common.SpsPinMode;
import com.sky.sps.api.play.payload.OvpProtectionType;
import com.sky.sps.api.play.payload.SpsThirdParty;
import com.sky.sps.api.play.vod.SpsPlayVodResponsePayload;
import com.sky.sps.client.SpsCallback;
import com.sky.sps.errors.SpsError;
import com.sky.sps.errors.SpsServerError;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.StoreServer;

/**
 * Playout requests through the SDK's SpsLibraryProvider (the playout-service client it hands to the
 * OVP integration) against the local store server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpsLibraryProviderTest {
    private StoreServer server;
    /**
     * Holds the value of store.port from before the test, or null if it was unset, so that
     * stopServer can restore the property and no port leaks into later tests.
     */
    private String oldPort;

    @Before
    public void startServer() throws Exception {
        // The port is read back with server.port() after the start, so the test does not depend on
        // one fixed port number.
        server = StoreServer.start(new File(StoreServer.findRoot().getPath()), 0);
        // System.setProperty returns the previous value, which is how oldPort is captured in the
        // same step.
        oldPort = System.setProperty("store.port", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
        // The property is cleared when there was no old value, because System.setProperty does not
        // accept a null value.
        if (oldPort == null) System.clearProperty("store.port");
        else System.setProperty("store.port", oldPort);
    }

    /** Asks for a VOD token; the future completes with the payload or with the error. */
    private CompletableFuture<Object> vodToken(AssetId asset, Integer maturityRating) {
        // A CompletableFuture completes only once, so if both callbacks were called, the first
        // result would win and the later complete call would be ignored.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        // A new provider is built for each request, so the requests share no client state. The
        // maturity rating is passed through unchanged, and null means no rating is sent.
        new SpsLibraryProvider().getApi().getVodToken(asset, SpsPinMode.logic(false), maturityRating, null,
                new SpsCommonPlayoutParams(false, null, null, null,
                        Arrays.asList(SpsThirdParty.COMSCORE, SpsThirdParty.CONVIVA, SpsThirdParty.FREEWHEEL), false),
                new SpsCallback<SpsPlayVodResponsePayload>() {
                    @Override
                    public void a(SpsError error) {
                        // An error of any kind completes the future normally as a value, so get()
                        // does not throw for a refused request.
                        answer.complete(error);
                    }

                    @Override
                    public void c(SpsPlayVodResponsePayload payload) {
                        answer.complete(payload);
                    }
                });
        return answer;
    }

    @Test
    public void vodTokenOfAnOwnedTitleGivesItsStreamAndHeartbeat() throws Exception {
        SpsPlayVodResponsePayload payload =
                (SpsPlayVodResponsePayload) vodToken(new AssetId("m-1001"), 12).get(10, TimeUnit.SECONDS);

        assertEquals("m-1001", payload.getContentID());
        assertEquals(OvpProtectionType.NONE, payload.getAssetProtectionType());
        assertEquals(1, payload.getEndpointsArray().size());
        assertTrue(payload.getEndpointsArray().get(0).getStreamUrl().endsWith("/media/m-1001.mp4"));
        assertEquals("DASH", payload.getAssetTransport());
        assertTrue(payload.getBasePlayEvents().getHeartbeat().getUrl().endsWith("/api/playout/heartbeat"));
        assertNull(payload.getSession());
        // an episode of the owned series t-3001
        assertEquals("e-3112", ((SpsPlayVodResponsePayload) vodToken(new AssetId("e-3112"), 12).get(10, TimeUnit.SECONDS)).getContentID());
    }

    @Test
    public void playoutIsRefusedForATitleNotOwnedAboveTheMaturityRatingOrUnknown() throws Exception {
        // This request uses a ProviderVariantId instead of an AssetId and sends no rating. If a
        // payload came back, the cast to SpsServerError would throw and the test would fail.
        SpsServerError notOwned = (SpsServerError) vodToken(new ProviderVariantId("m-1002"), null).get(10, TimeUnit.SECONDS);
        assertEquals(403, notOwned.getHttpErrorCode());
        assertEquals("OVP_00306", notOwned.getStatusCode());

        // m-1003 is owned but rated 18.
        SpsServerError tooOld = (SpsServerError) vodToken(new AssetId("m-1003"), 15).get(10, TimeUnit.SECONDS);
        // The title is owned but rated above the 15 that was sent. It is also refused with 403,
        // but its status code, OVP_00311, differs from the not-owned code OVP_00306.
        assertEquals(403, tooOld.getHttpErrorCode());
        assertEquals("OVP_00311", tooOld.getStatusCode());

        SpsServerError unknown = (SpsServerError) vodToken(new AssetId("x-0"), null).get(10, TimeUnit.SECONDS);
        // Only the HTTP code is checked for an unknown id; the status code is not checked.
        assertEquals(404, unknown.getHttpErrorCode());
    }
}
