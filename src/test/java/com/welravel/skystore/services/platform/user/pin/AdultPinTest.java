/*
 * Reads the adult PIN reference, syncs it and posts PIN checks whose answers are read as
 * ServerResponse. The check helper builds a POST for any body type and queues it with store.add;
 * errorBody parses the 400 body of a refused check with the store's mapper. The transact test
 * relies on call order, since the server counts wrong attempts across its requests, so its four
 * checks must run in sequence.
 */
package com.welravel.skystore.services.platform.user.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.request.factories.SkyPostRequestFactory;
import com.welravel.skystore.core.model.vo.server.ServerResponse;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerParentalPinCheckRequest;
import com.welravel.skystore.core.model.vo.server.payment.ServerTransactionPinRequest;
import com.welravel.skystore.models.user.pin.AdultPinContent;
import com.welravel.skystore.models.user.pin.AdultPinDto;
import com.welravel.skystore.models.user.pin.AdultPinSyncBody;
import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.services.LocalStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The adult PIN reference (GetAdultPin, PostAdultPinSync) and the PIN checks that the adult and
 * transact PIN screens post (the check bodies and the ServerResponse they read), with their attempts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class) // MainApp's subclass MobileMainApp, once it is in the build
public class AdultPinTest {
    private LocalStore store;

    @Before
    public void setUp() throws Exception {
        store = new LocalStore();
    }

    @After
    public void tearDown() {
        store.close();
    }

    /**
     * Generic in the body, so the same helper posts both the parental check request and the
     * transaction PIN request.
     */
    private <B> LocalStore.Result<ServerResponse> check(String url, B body) {
        LocalStore.Result<ServerResponse> result = new LocalStore.Result<>();
        Request<ServerResponse> request = new SkyPostRequestFactory<B, ServerResponse>(store.mapper, ServerResponse.class, store.headers)
                .createRequest(url, Request.Method.POST, body, result.value::set, result.error::set);
        return store.add(request, result);
    }

    private ServerResponse errorBody(VolleyError error) throws Exception {
        // Asserting 400 first makes any other status fail before the raw bytes are parsed.
        assertEquals(400, error.networkResponse.statusCode);
        // A refused check carries its ServerResponse in the error's raw response bytes, not in the
        // success callback.
        return store.mapper.readValue(error.networkResponse.data, ServerResponse.class);
    }

    @Test
    public void adultPinReferenceAndSync() {
        AdultPinContent pin = store.run(new GetAdultPin(store.configEndpoint("adultPinSync"), store.queue,
                GetAdultPin.getGetAdultPinRequestFactory(store.mapper, store.headers, store.cache))).value().getContent();
        assertTrue(pin.getEnabled());
        // Only the hash's length, 64 characters, is checked, not its value.
        assertEquals(64, pin.getHash().length());
        // availableAttempts is an optional Integer, so it is compared with Integer.valueOf(3).
        assertEquals(Integer.valueOf(3), pin.getAvailableAttempts().get());

        // The sync posts to the endpoint the reference was read from, and its answer must carry
        // the same hash.
        AdultPinDto synced = store.run(new PostAdultPinSync(store.configEndpoint("adultPinSync"),
                new AdultPinSyncBody(1, "2024-01-01T00:00:00Z", "k"), store.queue,
                new SkyPostRequestFactory<>(store.mapper, AdultPinDto.class, store.headers))).value();
        assertEquals(pin.getHash(), synced.getContent().getHash());
    }

    @Test
    public void adultPinCheckGivesATokenForTheRightPin() {
        ServerResponse answer = check(store.url("/api/user/pin/adult/check"),
                ServerParentalPinCheckRequest.Builder.aServerParentalPinRequest().currentPin("1234").build()).value();
        // The right PIN gets a success with a token; the test checks only that the token is
        // non-null.
        assertNotNull(answer.getContent().getToken());
    }

    @Test
    public void transactPinCheckCountsAttemptsThenBlocks() throws Exception {
        String url = store.url("/api/user/pin/transact/check");
        ServerTransactionPinRequest wrong = ServerTransactionPinRequest.Builder.aServerTransactionPinRequest().pin("0000").build();
        // Each wrong PIN takes one attempt: 2 remain after the first and 1 after the second.
        assertEquals(Integer.valueOf(2), errorBody(check(url, wrong).error()).getContent().getData().getAvailableAttempts());
        assertEquals(Integer.valueOf(1), errorBody(check(url, wrong).error()).getContent().getData().getAvailableAttempts());
        // The third wrong PIN uses the last attempt, so the answer's type turns to the
        // max-attempts error instead of a count.
        assertEquals("/api/v2/errors/types/pin-max-attempts-reached", errorBody(check(url, wrong).error()).getContent().getType());
        // blocked: even the right PIN is refused now
        ServerTransactionPinRequest right = ServerTransactionPinRequest.Builder.aServerTransactionPinRequest().pin("4321").build();
        assertEquals("/api/v2/errors/types/pin-max-attempts-reached", errorBody(check(url, right).error()).getContent().getType());
    }
}
