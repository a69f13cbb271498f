/*
 * Runs the ratings transaction against a LocalStore made fresh for each test and closed after it,
 * and checks three outcomes: a parsed list, an HTTP error that keeps its status, and a timeout
 * with no response. The helper builds GetRatings from a URL, the store's queue and a factory made
 * from the store's mapper, headers and cache. The timeout test calls that factory itself so it can
 * set its own retry policy before queueing.
 */
package com.welravel.skystore.services.platform.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welravel.skystore.models.catalog.RatingContentDto;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.services.LocalStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ratings from the navigation's ratings endpoint; an error answer and a timeout on the same request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class) // MainApp's subclass MobileMainApp, once it is in the build
public class GetRatingsTest {
    private LocalStore store;

    @Before
    public void setUp() throws Exception {
        store = new LocalStore();
    }

    @After
    public void tearDown() {
        store.close();
    }

    private GetRatings ratings(String url) {
        return new GetRatings(url, store.queue, GetRatings.getGetFactoryRequestFactory(store.mapper, store.headers, store.cache));
    }

    @Test
    public void ratingsListEveryCertificateWithItsRules() {
        RatingContentDto dto = store.run(ratings(store.configEndpoint("ratings"))).value();
        assertEquals(5, dto.getContent().size());
        // Index 4 is the last of the five ratings, the one titled 18, and index 0 is a rating with
        // no rules.
        RatingModel adult = dto.getContent().get(4);
        assertEquals("18", adult.getTitle());
        assertEquals(1, adult.getRules().size());
        assertTrue(dto.getContent().get(0).getRules().isEmpty());
    }

    @Test
    public void anErrorAnswerReachesTheErrorCallbackWithItsStatus() {
        // The path is one the server does not serve, so the error callback receives a 404.
        VolleyError error = store.run(ratings(store.url("/api/ratingz"))).error();
        assertEquals(404, error.networkResponse.statusCode);
    }

    @Test
    public void aSlowServerEndsInATimeout() {
        store.server.setDelayMillis(1500);
        LocalStore.Result<RatingContentDto> result = new LocalStore.Result<>();
        Request<RatingContentDto> request = GetRatings.getGetFactoryRequestFactory(store.mapper, store.headers, store.cache)
                .createRequest(store.url("/api/ratings"), result.value::set, result.error::set);
        // A 300 ms timeout with no retries against a 1500 ms server delay ends the only attempt
        // long before the answer.
        request.setRetryPolicy(new DefaultRetryPolicy(300, 0, 0));
        VolleyError error = store.add(request, result).error();
        assertTrue(error instanceof TimeoutError);
        // A timeout never got an HTTP answer, so networkResponse is null, unlike the 404 case.
        assertNull(error.networkResponse);
    }
}
