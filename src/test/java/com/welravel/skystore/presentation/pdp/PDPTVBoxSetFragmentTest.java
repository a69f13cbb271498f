/*
 * Robolectric tests of a TV box set's details page, opened on the local server's t-3001 asset. One
 * opens the page and reads the episode lists out of the season pager's registered fragments, then
 * selects the second tab. Two sign in and check which episode reaches ConsumePreparationActivity,
 * one after a download result given to a season fragment and one after a play request carried by
 * the opening intent. The fourth calls the season-details dispatcher directly on a missing season
 * and checks the error it reports. The episodes helper is shared by the first three and gives an
 * empty list until a season's fragment has a view.
 */
package com.welravel.skystore.presentation.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsSingletaskActivity;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetSeasonDetailsDispatcherListener;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.phenix.consume.ConsumePreparationActivity;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.view.adapter.pager.SeasonPagerAdapter;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.pdp.adapters.BoxSetTVAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A TV box set's details page as the browse grid opens it (PDPTVBoxSetFragment): its seasons as
 * tabs over a pager of BoxSetSeasonDetailsFragments, each listing the episodes its season's
 * details bring from the server; the second tab turns the pager to the second season.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class PDPTVBoxSetFragmentTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    /** The titles that the season page's episode list holds. */
    private static List<String> episodes(ViewPager pager, int page) {
        // The adapter gives null for a page it has not made yet, so awaits on the list's size stay
        // false until that page exists.
        android.app.Fragment season = ((SeasonPagerAdapter) pager.getAdapter()).getRegisteredFragmentForPosition(page);
        if (season != null && season.getView() != null) {
            BoxSetTVAdapter adapter = (BoxSetTVAdapter) ((RecyclerView) season.getView().findViewById(R.id.container_episode_list)).getAdapter();
            List<String> titles = new ArrayList<>();
            // Each item is a ProgrammeDetailsWrapperVO; its core data's title is what the list
            // shows.
            for (int j = 0; j < adapter.getItemCount(); j++) titles.add(((ProgrammeDetailsWrapperVO) adapter.getItem(j)).getCoreData().getTitle());
            return titles;
        }
        return new ArrayList<>();
    }

    @Test
    public void aTvBoxSetListsItsSeasonsWithTheirEpisodes() {
        // The endpoint, box set type and section are given, and the arguments this page does not
        // use are passed as null.
        ProgrammeDetailsActivity pdp = app.open(ProgrammeDetailsSingletaskActivity.class, NavigationController.getProgrammeDetailsIntent(
                MainAppModule.mainAppContext(), app.base() + "/api/assets/t-3001", null, null, null, null,
                ActionBarState.PDP, AssetType.Boxset, CatalogSectionType.Entertainment));
        // The synopsis text shows that the box set's own details have loaded, before the season
        // titles are checked.
        LocalApp.await(() -> LocalApp.texts(pdp).contains("A coastal town, two seasons."), "box set details");
        List<String> texts = LocalApp.texts(pdp);
        assertTrue(texts.toString(), texts.contains("Harbour Lights: Season 1"));
        assertTrue(texts.toString(), texts.contains("Harbour Lights: Season 2"));
        ViewPager seasons = pdp.findViewById(R.id.pager);
        // Season 1 brings two episodes, the second titled Episode 2.
        LocalApp.await(() -> episodes(seasons, 0).size() == 2, "season 1's episodes");
        assertEquals("Harbour Lights: Episode 2", episodes(seasons, 0).get(1));

        ((TabLayout) pdp.findViewById(R.id.season_selector_list)).getTabAt(1).select();
        // Both conditions are awaited because the pager may turn before the second season's
        // episodes arrive, and that season holds one episode.
        LocalApp.await(() -> seasons.getCurrentItem() == 1 && episodes(seasons, 1).size() == 1, "season 2's page");
        assertEquals("Harbour Lights: Episode 1", episodes(seasons, 1).get(0));
    }

    /** A download chosen for an episode (its pop-over's choice comes back with the episode's id) downloads that episode. */
    @Test
    public void anEpisodesDownloadChoiceDownloadsThatEpisode() {
        // The user is signed in before the page opens, as with the play test below.
        app.signIn();
        ProgrammeDetailsActivity pdp = app.open(ProgrammeDetailsSingletaskActivity.class, NavigationController.getProgrammeDetailsIntent(
                MainAppModule.mainAppContext(), app.base() + "/api/assets/t-3001", null, null, null, null,
                ActionBarState.PDP, AssetType.Boxset, CatalogSectionType.Entertainment));
        ViewPager seasons = pdp.findViewById(R.id.pager);
        LocalApp.await(() -> episodes(seasons, 0).size() == 2, "season 1's episodes");
        android.app.Fragment season = ((SeasonPagerAdapter) seasons.getAdapter()).getRegisteredFragmentForPosition(0);

        // The pop-over's result is handed straight to the first season's fragment with this
        // request and result code, carrying the episode's id in the assetId extra.
        season.onActivityResult(1038, 5, new Intent().putExtra("assetId", "e-3112"));
        // The next started activity is the preparation screen, whose playable asset extra names
        // the episode chosen.
        Intent download = LocalApp.await(() -> shadowOf(pdp).getNextStartedActivity(), "the download's preparation");
        AssetPlayable episode = download.getParcelableExtra(ConsumePreparationActivity.PARAM_PLAYABLE_ASSET);
        assertEquals("e-3112", episode.getAssetId());
    }

    /**
     * A play asked for with the page (as a deep link asks) for an episode of the second season,
     * whose episodes load only once its tab is turned to, plays that episode when they are in.
     */
    @Test
    public void aPlayAskedForAnEpisodeOfASeasonNotLoadedYetPlaysItOnceItIs() {
        app.signIn();
        // This intent carries Action.PLAY, the second season s-3102 and its episode e-3121,
        // instead of the nulls used above.
        ProgrammeDetailsActivity pdp = app.open(ProgrammeDetailsSingletaskActivity.class, ProgrammeDetailsActivity.getProgrammeDetailsIntent(
                MainAppModule.mainAppContext(), app.base() + "/api/assets/t-3001", Action.PLAY, null, "s-3102", "e-3121",
                AssetType.Boxset, CatalogSectionType.Entertainment));
        ViewPager seasons = pdp.findViewById(R.id.pager);
        // No tab is selected here; the page turns to the second season by itself, and the await
        // holds until that season's one episode is listed.
        LocalApp.await(() -> seasons.getCurrentItem() == 1 && episodes(seasons, 1).size() == 1, "season 2's episodes");
        // The pending play starts only after the episodes are in, so the looper is settled before
        // the started activity is read.
        LocalApp.settle();

        Intent play = shadowOf(pdp).getNextStartedActivity();
        assertNotNull("the episode was not played", play);
        assertEquals("e-3121", play.<AssetPlayable>getParcelableExtra(ConsumePreparationActivity.PARAM_PLAYABLE_ASSET).getAssetId());
    }

    /** A season whose details the server can't give is reported to the page as an error. */
    @Test
    public void aSeasonWhoseDetailsFailIsReportedAsAnError() {
        // The listener's callback stores the error, and the await polls the reference until the
        // callback has set it.
        AtomicReference<VolleyError> failed = new AtomicReference<>();
        Bundle season = new Bundle();
        // s-none is an endpoint the server has no asset for, and it answers 404.
        season.putString("primaryEndpoint", app.base() + "/api/assets/s-none");
        DispatcherModule.boxSetSeasonDetailsRequestDispatcher().dispatch(new BoxSetSeasonDetailsDispatcherListener() {
            // The success callback is left empty, so only the error callback can end the await.
            public void onBoxSetSeasonDispatchFinished(ProgrammeDetailsWrapperVO programme, EntitlementContentVO entitlement) {}
            public void onDispatchError(VolleyError error, Request<?> request) { failed.set(error); }
        }, season);
        assertEquals(404, LocalApp.await(failed::get, "the season's error").networkResponse.statusCode);
    }
}
