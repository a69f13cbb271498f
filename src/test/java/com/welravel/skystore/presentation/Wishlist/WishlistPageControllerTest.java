/*
 * Checks the wishlist screen against LocalApp's server. A title favourited on its details page
 * shows in the list, and the first row's favourite area takes that title off, both on the server
 * and on screen. At a fixed screen size, titles sit under their pictures below a bar with Back.
 * Returning cancelled from a title's details page leaves the wishlist open and listed. Server
 * state is read straight from the favourites endpoint, apart from the screen.
 */
package com.welravel.skystore.presentation.Wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.presentation.LocalApp;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The wishlist: a title added with its details page's favourite button is listed on the wishlist
 * screen (opened as the browse menu opens it, on the navigation's favourites link), and its
 * packshot's favourite area takes it off again, on the server and on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class WishlistPageControllerTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    /**
     * Reads the server's JSON for one title and returns its content.isFavorite flag. Any failure,
     * such as a network error or a missing field that leads to a NullPointerException, becomes an
     * AssertionError, so callers fail the test without declaring exceptions.
     */
    private boolean onTheServersWishlist(String id) {
        try {
            return new ObjectMapper().readTree(new URL(app.base() + "/api/user/favorites/" + id)).get("content").get("isFavorite").asBoolean();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTitleAddedOnItsDetailsPageIsListedAndCanBeRemoved() {
        // signed in, Paper Moons, which the wishlist doesn't hold yet
        app.signIn();
        ProgrammeDetailsActivity pdp = app.details("m-1004");
        // The checked state sits on the checkbox inside the favourite button, not on the button
        // itself.
        CheckBox favourite = LocalApp.shown(pdp, R.id.btn_favorite, "the favourite button").findViewById(R.id.favorite_icon);
        assertFalse(favourite.isChecked());
        LocalApp.tap(pdp, R.id.btn_favorite);
        // The test waits for the server to hold the title before checking the checkbox, and
        // settles first so the screen's update is applied.
        LocalApp.await(() -> onTheServersWishlist("m-1004"), "the title on the wishlist");
        LocalApp.settle();
        assertTrue(favourite.isChecked());

        // The wishlist is opened with the server's favourites URL as its source, and null as the
        // last argument.
        WishlistPageController wishlist = app.open(WishlistPageController.class,
                NavigationController.getWishListPageController(MainAppModule.mainAppContext(), app.base() + "/api/user/favorites", null));
        // await hands back the RecyclerView once findViewById finds it, so the list can be used
        // directly afterwards.
        RecyclerView list = LocalApp.await(() -> (RecyclerView) wishlist.findViewById(R.id.catalog_recycler_view), "the wishlist");
        LocalApp.settle();
        // The row count is taken before the removal, so the later wait can expect exactly one row
        // fewer.
        int rows = list.getAdapter().getItemCount();
        assertTrue(LocalApp.texts(wishlist).toString(), LocalApp.texts(wishlist).contains("Paper Moons"));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The first row must be a wishlist row, because the tap by id below lands on that row's
        // favourite area.
        assertTrue(row instanceof WishlistAdapter.ViewHolderWishlist);

        // the first title, Copper Sky, taken off
        LocalApp.tap(wishlist, R.id.favorite_clickable_area);
        // The test first waits for the on-screen row to go, then confirms that the server dropped
        // m-1002 as well.
        LocalApp.await(() -> list.getAdapter().getItemCount() == rows - 1, "the row's removal");
        assertFalse(onTheServersWishlist("m-1002"));
        assertFalse(wishlist.isFinishing());
    }

    /** The wishlist's bar, with its Back, is at the top, and each title is written under its picture; no empty sort choice shows. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void eachTitleIsWrittenUnderItsPictureBelowTheBar() {
        app.signIn();
        WishlistPageController wishlist = app.open(WishlistPageController.class,
                NavigationController.getWishListPageController(MainAppModule.mainAppContext(), app.base() + "/api/user/favorites", null));
        RecyclerView list = LocalApp.await(() -> (RecyclerView) wishlist.findViewById(R.id.catalog_recycler_view), "the wishlist");
        LocalApp.settle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView title = row.findViewById(R.id.pack_shot_label);
        Rect picture = new Rect(), label = new Rect(), back = new Rect();
        assertEquals("Copper Sky", title.getText().toString());
        // getGlobalVisibleRect returns false when the view is not visible on screen, so each
        // assertTrue also checks that the view is showing.
        assertTrue(row.findViewById(R.id.pack_shot_image).getGlobalVisibleRect(picture));
        assertTrue(title.getGlobalVisibleRect(label));
        // The label's top at or below the picture's bottom means the title is written under its
        // picture, not over it.
        assertTrue(label + " under " + picture, label.top >= picture.bottom);
        assertFalse(wishlist.findViewById(R.id.sorting_spinner).isShown());

        LocalApp.shown(wishlist, R.id.toolbar_img_action_back, "Back").getGlobalVisibleRect(back);
        // Back's bottom edge at or above the first picture's top places the bar above the list.
        assertTrue(back + " above " + picture, back.bottom <= picture.top);
        LocalApp.tap(wishlist, R.id.toolbar_img_action_back);
        assertTrue(wishlist.isFinishing());
    }

    /** Back from a title's details page, opened from the list, the wishlist reloads and stays open. */
    @Test
    public void theWishlistStaysOpenBackFromATitlesDetails() {
        app.signIn();
        WishlistPageController wishlist = app.open(WishlistPageController.class,
                NavigationController.getWishListPageController(MainAppModule.mainAppContext(), app.base() + "/api/user/favorites", null));
        LocalApp.await(() -> (RecyclerView) wishlist.findViewById(R.id.catalog_recycler_view), "the wishlist");
        LocalApp.settle();
        // Tapping the picture starts the details page for a result, and the shadow captures that
        // intent so its return can be simulated.
        LocalApp.tap(wishlist, R.id.pack_shot_image);
        ShadowActivity.IntentForResult details = shadowOf(wishlist).getNextStartedActivityForResult();

        // The details page is simulated as returning RESULT_CANCELED with no data. The wishlist
        // must still be open afterwards and show Copper Sky again.
        shadowOf(wishlist).receiveResult(details.intent, Activity.RESULT_CANCELED, null);
        LocalApp.settle();
        assertFalse(wishlist.isFinishing());
        assertTrue(LocalApp.texts(wishlist).toString(), LocalApp.texts(wishlist).contains("Copper Sky"));
    }
}
