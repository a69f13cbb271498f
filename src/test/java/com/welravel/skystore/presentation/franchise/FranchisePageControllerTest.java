package com.welravel.skystore.presentation.franchise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsSingletaskActivity;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.presentation.LocalApp;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The franchise page as a franchise tile opens it (NavigationController.getFranchisePageController
 * on the tile's self link): the franchise's title, synopsis and the titles it includes, from the
 * server; a title opens its details. Offline, or on an unknown franchise, the page closes with the
 * unknown-error toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class FranchisePageControllerTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    private FranchisePageController open(String id) {
        return app.open(FranchisePageController.class,
                NavigationController.getFranchisePageController(MainAppModule.mainAppContext(), app.base() + "/api/assets/" + id));
    }

    /** The text of the latest toast (SkyToaster shows its message in its own view). */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast)).getText().toString();
    }

    @Test
    public void theFranchiseListsItsTitlesAndATitleOpensItsDetails() {
        FranchisePageController franchise = open("f-4001");
        // its first row of titles on screen (the pictures fill their tiles, so the last row is below)
        LocalApp.await(() -> LocalApp.texts(franchise).contains("Copper Sky Trilogy"), "the franchise's titles");
        List<String> texts = LocalApp.texts(franchise);
        assertTrue(texts.toString(), texts.contains("Copper Sky Franchise"));
        assertTrue(texts.toString(), texts.contains("Copper Sky Trilogy"));

        RecyclerView grid = franchise.findViewById(R.id.catalog_recycler_view);
        // the bar on top, then the franchise's picture, its title and its grid, scrolling as one
        int[] bar = new int[2], picture = new int[2], title = new int[2], tiles = new int[2];
        franchise.findViewById(R.id.toolbar_include).getLocationInWindow(bar);
        franchise.findViewById(R.id.top_header_image_view).getLocationInWindow(picture);
        franchise.findViewById(R.id.txt_title).getLocationInWindow(title);
        grid.getLocationInWindow(tiles);
        assertTrue(bar[1] < picture[1] && picture[1] < title[1] && title[1] < tiles[1]);
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(franchise).getNextStartedActivity();
        assertEquals(ProgrammeDetailsSingletaskActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(app.base() + "/api/assets/b-2001", details.getStringExtra("primaryEndpoint"));
    }

    @Test
    public void offlineThePageClosesWithTheUnknownError() {
        ConnectivityManager connectivity = (ConnectivityManager) app.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FranchisePageController franchise = open("f-4001");
        assertTrue(franchise.isFinishing());
        assertEquals(franchise.getString(R.string.pdpErrorUnknownError), toast());
    }

    @Test
    public void anUnknownFranchiseClosesThePage() {
        FranchisePageController franchise = open("f-9999");
        LocalApp.await(franchise::isFinishing, "the page to close");
        assertEquals(franchise.getString(R.string.pdpErrorUnknownError), toast());
    }
}
