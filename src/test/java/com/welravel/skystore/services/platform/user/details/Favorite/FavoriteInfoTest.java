/*
 * Checks one title's favourite state across a put and a remove on the same favourite link, reading
 * it back with GetFavoriteInfo after each change, and checks that a put on an unknown title fails
 * with 404. Reads use a factory with the store's cache while the put and remove factories take
 * none, so the second and third reads show the changed state, not an earlier answer.
 */
package com.welravel.skystore.services.platform.user.details.Favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.services.LocalStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The wishlist: a title's favourite state, added with PUT and removed with DELETE on its favourite link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class) // MainApp's subclass MobileMainApp, once it is in the build
public class FavoriteInfoTest {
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
     * A new GetFavoriteInfo runs on each call, so each check is a request of its own.
     */
    private boolean isFavorite(String link) {
        FavoriteAssetDto dto = store.run(new GetFavoriteInfo(link, store.queue,
                GetFavoriteInfo.getGetFavoriteRequestFactory(store.mapper, store.headers, store.cache))).value();
        return dto.getContent().isFavorite();
    }

    @Test
    public void addThenRemoveATitle() {
        String link = store.url("/api/user/favorites/f-4001");
        assertFalse(isFavorite(link));

        // The put's answer is not used; the read after it checks the effect.
        store.run(new PutFavoriteInfo(link, store.queue, PutFavoriteInfo.getPutFavoriteRequestFactory(store.mapper, store.headers))).value();
        assertTrue(isFavorite(link));

        store.run(new RemoveFavoriteInfo(link, store.queue, RemoveFavoriteInfo.getRemoveFavoriteRequestFactory(store.mapper, store.headers))).value();
        assertFalse(isFavorite(link));
    }

    @Test
    public void anUnknownTitleIsRefused() {
        String link = store.url("/api/user/favorites/nothing-here");
        // The error side is read: the VolleyError's networkResponse carries the 404.
        assertEquals(404, store.run(new PutFavoriteInfo(link, store.queue,
                PutFavoriteInfo.getPutFavoriteRequestFactory(store.mapper, store.headers))).error().networkResponse.statusCode);
    }
}
