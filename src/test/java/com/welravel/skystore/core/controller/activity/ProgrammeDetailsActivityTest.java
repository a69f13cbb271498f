package com.welravel.skystore.core.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.phenix.consume.ConsumePreparationActivity;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.presentation.LocalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A title's details page as the browse grid opens it (the title's self link), for a movie and a box set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class ProgrammeDetailsActivityTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    private ProgrammeDetailsActivity open(String id, AssetType type) {
        String endpoint = "http://127.0.0.1:" + app.server.port() + "/api/assets/" + id;
        ProgrammeDetailsActivity pdp = app.open(ProgrammeDetailsSingletaskActivity.class, NavigationController.getProgrammeDetailsIntent(
                MainAppModule.mainAppContext(), endpoint, null, null, null, null, ActionBarState.PDP, type, CatalogSectionType.Movies));
        return pdp;
    }

    @Test
    public void aMovieShowsItsDetails() {
        ProgrammeDetailsActivity pdp = open("m-1002", AssetType.Programme);
        LocalApp.await(() -> LocalApp.texts(pdp).contains("Two riders cross a dry valley."), "movie details");
        assertTrue(LocalApp.texts(pdp).toString(), LocalApp.texts(pdp).contains("Copper Sky"));
        assertTrue(LocalApp.texts(pdp).toString(), LocalApp.texts(pdp).contains("£3.49"));
        // the offer's buy button stands clear of its price
        Rect price = bounds(pdp.findViewById(R.id.selected_price));
        Rect buy = bounds(pdp.findViewById(R.id.offer_submit));
        assertFalse(price.isEmpty() || buy.isEmpty());
        assertFalse(price + " " + buy, Rect.intersects(price, buy));
        assertEquals("Buy", ((android.widget.TextView) pdp.findViewById(R.id.offer_submit)).getText().toString());
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void aMovieBoxSetListsItsFilms() {
        ProgrammeDetailsActivity pdp = open("b-2001", AssetType.Boxset);
        LocalApp.await(() -> LocalApp.texts(pdp).contains("All three Copper Sky films."), "box set details");
        List<String> texts = LocalApp.texts(pdp);
        assertTrue(texts.toString(), texts.contains("Copper Sky Trilogy"));
        assertTrue(texts.toString(), texts.contains("Copper Sky: Dust"));
        assertTrue(texts.toString(), texts.contains("Copper Sky: Rain"));
    }

    @Test
    public void anOwnedBoxSetsFilmsAndASeriesEpisodesPlayFromTheirOwnButtons() {
        app.signIn();
        assertEquals("m-1005", playedFromItsButton(open("b-2002", AssetType.Boxset), R.id.box_set_recycler_view, 1));
        assertEquals("e-3112", playedFromItsButton(open("t-3001", AssetType.Boxset), R.id.container_episode_list, 1));
    }

    /**
     * Taps the play button in the row of the item at this place in the page's list, as the page
     * lays it out; answers the title the playback preparation is given.
     */
    private static String playedFromItsButton(ProgrammeDetailsActivity pdp, int id, int index) {
        RecyclerView list = (RecyclerView) LocalApp.shown(pdp, id, "the list of items");
        View button = LocalApp.await(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(index);
            return row == null ? null : row.itemView.findViewById(R.id.btn_action_play);
        }, "the item's row");
        LocalApp.tap(pdp, button, "the item's play");
        Intent preparation = shadowOf(pdp).getNextStartedActivity();
        return preparation.<AssetPlayable>getParcelableExtra(ConsumePreparationActivity.PARAM_PLAYABLE_ASSET).getAssetId();
    }
}
