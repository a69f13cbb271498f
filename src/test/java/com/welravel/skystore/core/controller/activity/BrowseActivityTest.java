/*
 * Opens BrowseActivity with its browse intent against a per-test local app and server, waits until
 * the catalogue title "The Long Harbour" is on screen, and only then works with the grid, the side
 * menu or a deep link. The menu tests run on a fixed w411dp-h891dp screen and draw frames after
 * each tap, so the drawer is laid out and animated as on a device before its rows are read or
 * tapped. The last test takes the screen to the background and back before a download link without
 * entitlement arrives, and expects exactly one dialog.
 */
package com.welravel.skystore.core.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.fragment.DeepLinkDownloadFragment;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.settings.SettingsPageController;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The browse screen as StartupActivity opens it after boot: the pager's catalogue grid lists the server's titles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class BrowseActivityTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void theGridListsTheServersTitlesAndATitleOpensItsDetails() {
        BrowseActivity browse = app.open(BrowseActivity.class, BrowseActivity.getBrowseIntent(MainAppModule.mainAppContext()));
        LocalApp.await(() -> LocalApp.texts(browse).contains("The Long Harbour"), "catalogue titles");
        assertTrue(LocalApp.texts(browse).toString(), LocalApp.texts(browse).contains("Copper Sky"));
        // the action bar draws its menu button, logo and search button
        for (int id : new int[] {R.id.img_action_burger, R.id.img_title_logo, R.id.img_action_search}) {
            // getGlobalVisibleRect is true only when some of the view is on screen; the resource
            // entry name in the message tells which of the three failed.
            assertTrue(browse.getResources().getResourceEntryName(id), browse.findViewById(id).getGlobalVisibleRect(new Rect()));
        }

        RecyclerView grid = browse.findViewById(R.id.catalog_recycler_view);
        // A view holder exists only for a row that has been laid out, so this relies on the
        // awaited catalogue having filled the grid.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(browse).getNextStartedActivity();
        assertEquals(ProgrammeDetailsSingletaskActivity.class.getName(), details.getComponent().getClassName());
        // The title id is searched for in the whole intent URI, wherever the extras carry it; the
        // endpoint extra only labels a failure, and + "" keeps a null printable.
        assertTrue(details.getStringExtra("endpoint") + "", details.toUri(0).contains("m-1001"));
    }

    /** Signed out, the side menu lists each page once, without the wishlist, in white on the dark drawer, a row a line. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theSignedOutMenuListsEachPageOnceWithoutTheWishlist() {
        BrowseActivity browse = app.open(BrowseActivity.class, BrowseActivity.getBrowseIntent(MainAppModule.mainAppContext()));
        LocalApp.await(() -> LocalApp.texts(browse).contains("The Long Harbour"), "catalogue titles");
        LocalApp.tap(browse, R.id.img_action_burger);
        // The menu's rows exist as child views only once the drawer has been drawn.
        LocalApp.drawFrames(browse);
        ListView menu = browse.findViewById(R.id.list_menu);
        List<String> rows = new ArrayList<>();
        // Walks the laid-out children only; a child without a txt_title is not a page row and is
        // skipped.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.txt_title);
            if (title == null) continue;
            rows.add(title.getText().toString());
            assertEquals(browse.getColor(R.color.white), title.getCurrentTextColor());
            // one menu row: as high as its title, which holds one line
            assertEquals(1, title.getLineCount());
            // The row being exactly as high as its one-line title means nothing else takes room in
            // it.
            assertEquals(title.getHeight(), menu.getChildAt(i).getHeight());
        }
        // Exact order with no repeats: a duplicated page or a Wishlist row fails this.
        assertEquals(List.of("Home", "Movies", "Box Sets", "TV Box Sets", "Franchises"), rows);
    }

    /** Signed out, the side menu's logo goes back Home, and the Settings under Sign in opens the settings. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theMenusLogoGoesHomeAndItsSettingsOpenTheSettings() {
        BrowseActivity browse = app.open(BrowseActivity.class, BrowseActivity.getBrowseIntent(MainAppModule.mainAppContext()));
        LocalApp.await(() -> LocalApp.texts(browse).contains("The Long Harbour"), "catalogue titles");
        ListView menu = browse.findViewById(R.id.list_menu);
        DrawerLayout drawer = browse.findViewById(R.id.drawer_layout);
        LocalApp.tap(browse, R.id.img_action_burger);
        LocalApp.drawFrames(browse);
        // row finds the child index of the "Box Sets" row so the tap hits that row's view.
        LocalApp.tap(browse, menu.getChildAt(row(menu, "Box Sets")), "Box Sets");
        // the menu closes and the page changes as a device draws them
        LocalApp.await(() -> {
            LocalApp.drawFrames(browse);
            // Both must hold: the drawer is closed and the home catalogue title has gone, so the
            // box sets page is showing.
            return !drawer.isDrawerVisible(Gravity.START) && !LocalApp.texts(browse).contains("The Long Harbour");
        }, "the box sets");
        // One more frame lets the drawer's closing finish before the next tap.
        LocalApp.drawFrames(browse);

        LocalApp.tap(browse, R.id.img_action_burger);
        LocalApp.drawFrames(browse);
        LocalApp.tap(browse, R.id.menu_logo);
        LocalApp.await(() -> {
            LocalApp.drawFrames(browse);
            return !drawer.isDrawerVisible(Gravity.START) && LocalApp.texts(browse).contains("The Long Harbour");
        }, "the home page");
        LocalApp.drawFrames(browse);

        LocalApp.tap(browse, R.id.img_action_burger);
        LocalApp.drawFrames(browse);
        // shown returns the settings button once it is on screen, and its text is checked next.
        View settings = LocalApp.shown(browse, R.id.btn_settings_icon, "the settings button");
        assertEquals(browse.getString(R.string.settings), ((TextView) settings).getText().toString());
        LocalApp.tap(browse, R.id.btn_settings_icon);
        assertEquals(SettingsPageController.class.getName(), shadowOf(browse).getNextStartedActivity().getComponent().getClassName());
    }

    /** A download link without entitlement, after the screen went to the background and back, shows its one dialog. */
    @Test
    public void aDownloadLinkWithoutEntitlementShowsOneDialogAfterTheScreenCameBack() {
        ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class, BrowseActivity.getBrowseIntent(MainAppModule.mainAppContext())).setup();
        BrowseActivity browse = controller.get();
        LocalApp.await(() -> LocalApp.texts(browse).contains("The Long Harbour"), "catalogue titles");
        // A full background and foreground cycle, so any receiver registered again on return would
        // answer the broadcast twice; the queue is then cleared so only starts caused by the
        // broadcast are counted.
        controller.pause().stop().restart().resume();
        shadowOf(browse).clearNextStartedActivities();

        LocalBroadcastManager.getInstance(browse).sendBroadcast(new Intent(DeepLinkDownloadFragment.DEEPLINK_DOWNLOAD_NO_ENTITLEMENT));
        LocalApp.settle();

        assertEquals(SkyGenericDialogActivity.class.getName(), shadowOf(browse).getNextStartedActivity().getComponent().getClassName());
        // No second start: one broadcast after the return gives one dialog.
        assertNull(shadowOf(browse).getNextStartedActivity());
    }

    /**
     * Returns the index among the laid-out children whose title matches; contentEquals compares
     * the shown CharSequence directly, and a missing row fails with an AssertionError naming the
     * title.
     */
    private static int row(ListView menu, String title) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView t = menu.getChildAt(i).findViewById(R.id.txt_title);
            if (t != null && title.contentEquals(t.getText())) return i;
        }
        throw new AssertionError("no menu row " + title);
    }
}
