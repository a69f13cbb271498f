package com.welravel.skystore.core.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.model.download.DrmDownloadBroadcasterModule;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.phenix.consume.ConsumePreparationActivity;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.remotedownload.RemoteDownloadPageController;
import com.welravel.skystore.presentation.transact.TransactPageController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // signed out, the wishlist has no answer for the title: no favourite button
        assertFalse(pdp.findViewById(R.id.btn_favorite).isShown());
        // the title's picture (its background image link) is loaded and shown
        ImageView picture = pdp.findViewById(R.id.topImage);
        LocalApp.await(() -> picture.getDrawable() instanceof BitmapDrawable && picture.isShown(), "the title's picture");
    }

    /**
     * On a phone, the page scrolled up as a finger scrolls it: the offer buttons go under the
     * action bar and the pinned header's See all offers brings them back; Rent opens the order summary.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aScrolledPageReachesRentThroughSeeAllOffers() {
        app.signIn();
        ProgrammeDetailsActivity pdp = open("m-1006", AssetType.Programme);
        LocalApp.await(() -> LocalApp.texts(pdp).contains("Copper Sky: Dust"), "the details");
        swipeUp(pdp, 500);
        LocalApp.tap(pdp, R.id.cta_see_all_offers);
        LocalApp.settle();
        View rent = LocalApp.await(() -> {
            for (View v : pdp.getWindow().getDecorView().getTouchables()) {
                if (v.getId() == R.id.offer_submit && v.isShown() && "Rent".equals(((TextView) v).getText().toString())) return v;
            }
            return null;
        }, "the Rent button");
        LocalApp.tap(pdp, rent, "Rent");
        Intent order = LocalApp.await(() -> shadowOf(pdp).getNextStartedActivity(), "the order summary");
        assertEquals(TransactPageController.class.getName(), order.getComponent().getClassName());
    }

    /**
     * On a phone, signed in, an owned box set's Send to Sky box opens the household chooser; scrolled
     * down to its films, the header pinned below the action bar has the button, on screen.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void anOwnedBoxSetGoesToTheSkyBoxFromItsPageAndFromThePinnedHeader() {
        app.signIn();
        ProgrammeDetailsActivity pdp = open("b-2002", AssetType.Boxset);
        LocalApp.tap(pdp, R.id.cta_stb);
        Intent send = shadowOf(pdp).getNextStartedActivityForResult().intent;
        SendSTBActivity stb = app.open(SendSTBActivity.class, send);
        android.widget.ListView households = LocalApp.await(() -> stb.findViewById(R.id.list_address), "the households");
        LocalApp.await(() -> households.getAdapter().getCount() == 2, "both households");

        swipeUp(pdp, 1200);
        View header = LocalApp.shown(pdp, R.id.cta_send_to_skybox, "the header's Send to Sky box");
        assertTrue("the header is scrolled away", header.getGlobalVisibleRect(new Rect()));
        LocalApp.tap(pdp, header, "the header's Send to Sky box");
        assertEquals(send.getComponent(), shadowOf(pdp).getNextStartedActivityForResult().intent.getComponent());
    }

    /**
     * On a phone turned sideways, the page opens with its toolbar (pdp_anchoring); scrolled up, the
     * toolbar stands in the action bar's place: its See all offers brings the page's offers back, and
     * its back (an arrow) closes the page.
     */
    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void inLandscapeTheToolbarBringsTheOffersBackAndClosesThePage() {
        ProgrammeDetailsActivity pdp = open("m-1006", AssetType.Programme);
        LocalApp.await(() -> LocalApp.texts(pdp).contains("Copper Sky: Dust"), "the details");
        View toolbar = pdp.findViewById(R.id.pdp_anchoring);
        swipeUp(pdp, 900);
        LocalApp.tap(pdp, toolbar.findViewById(R.id.cta_see_all_offers), "the toolbar's See all offers");
        LocalApp.settle();
        assertFalse("the toolbar is still there", toolbar.isShown());
        assertTrue(LocalApp.texts(pdp).toString(), LocalApp.texts(pdp).contains("Rent"));

        swipeUp(pdp, 900);
        ImageView back = toolbar.findViewById(R.id.img_action_back);
        assertNotNull("the back has no image", back.getDrawable());
        LocalApp.tap(pdp, back, "the toolbar's back");
        assertTrue("the page is still open", pdp.isFinishing());
    }

    /** A finger's slow drag up the page, from near its bottom, by this many pixels. */
    private static void swipeUp(ProgrammeDetailsActivity page, int pixels) {
        View window = page.getWindow().getDecorView();
        float x = window.getWidth() / 2f, y = window.getHeight() * 0.8f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_MOVE, x, y - pixels * i / 20f, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 2500, MotionEvent.ACTION_UP, x, y - pixels, 0));
        LocalApp.settle();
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

    /**
     * A movie's genre tapped (its filter section has a filter template, here the Movies page's),
     * and the page left before the template's answer comes: the answer starts nothing.
     */
    @Test
    public void aGenreTappedAndThePageLeftBeforeItsTemplateComesStartsNothing() {
        List<MenuItemVO> menu = NavigationController.getInstance().getMenuContent().getMenu();
        List<MenuItemLinkVO> template = MenuItemVO.getChild(menu, "movies").getAllItemsLinksByRel(MenuItemLinkVO.REL.TEMPLATE);
        List<MenuItemLinkVO> programmes = MenuItemVO.getChild(menu, ContentType.FilterProgramme.getNavId()).getLinks();
        programmes.addAll(template);
        // boot and navigation may end before the templates, which load alongside: the page takes its genres' template as it opens
        LocalApp.await(() -> NavigationController.getInstance().getFilter(template.get(0).getHref()).isPresent(), "the movies' template");
        try {
            ActivityController<ProgrammeDetailsSingletaskActivity> page = Robolectric.buildActivity(ProgrammeDetailsSingletaskActivity.class,
                    NavigationController.getProgrammeDetailsIntent(MainAppModule.mainAppContext(), app.base() + "/api/assets/m-1002",
                            null, null, null, null, ActionBarState.PDP, AssetType.Programme, CatalogSectionType.Movies)).setup();
            ProgrammeDetailsActivity pdp = page.get();
            View genre = LocalApp.await(() -> {
                ArrayList<View> found = new ArrayList<>();
                pdp.getWindow().getDecorView().findViewsWithText(found, "western", View.FIND_VIEWS_WITH_TEXT);
                return found.stream().filter(View::hasOnClickListeners).findFirst().orElse(null);
            }, "the movie's genre, to tap");
            View progress = pdp.findViewById(R.id.prg_pdp);
            genre.performClick();
            assertEquals(View.VISIBLE, progress.getVisibility());

            page.pause().stop().destroy();
            LocalApp.await(() -> progress.getVisibility() == View.GONE, "the template's answer");
            assertNull(shadowOf(pdp).getNextStartedActivity());
        } finally {
            programmes.removeAll(template);
        }
    }

    /**
     * Signed in, a rented movie's page shows the label to download it to the Sky box (the title
     * has remote download options); tapped, it opens those options.
     */
    @Test
    public void aRentalsRemoteDownloadLabelOpensItsOptions() {
        app.signIn();
        ProgrammeDetailsActivity pdp = open("m-1003", AssetType.Programme);
        LocalApp.shown(pdp, R.id.txt_rrd_to_main, "the remote download label").performClick();

        Intent options = shadowOf(pdp).getNextStartedActivity();
        assertNotNull("the label opened nothing", options);
        assertEquals(RemoteDownloadPageController.class.getName(), options.getComponent().getClassName());
        RemoteDownloadPageController rrd = app.open(RemoteDownloadPageController.class, options);
        LocalApp.await(() -> LocalApp.texts(rrd).containsAll(List.of("Download in HD", "Download in SD")), "the title's options");
    }

    /**
     * Signed in, an owned movie's page and an owned movie box set's page: the movie's download label
     * and the box set's first film's row follow their download while the page shows them; once the
     * page is closed, the download no longer reaches them.
     */
    @Test
    public void aClosedPagesDownloadLabelsHearNoMoreOfTheirDownloads() {
        app.signIn();
        followsItsDownloadOnlyWhileOpen("m-1001", AssetType.Programme, "m-1001",
                pdp -> LocalApp.shown(pdp, R.id.download_widget, "the movie's download"));
        followsItsDownloadOnlyWhileOpen("b-2002", AssetType.Boxset, "m-1004", pdp -> {
            RecyclerView films = (RecyclerView) LocalApp.shown(pdp, R.id.box_set_recycler_view, "the films");
            return LocalApp.await(() -> {
                RecyclerView.ViewHolder row = films.findViewHolderForAdapterPosition(0);
                View widget = row == null ? null : row.itemView.findViewById(R.id.download_widget);
                return widget != null && widget.isShown() ? widget : null;
            }, "the first film's download");
        });
    }

    private void followsItsDownloadOnlyWhileOpen(String id, AssetType type, String downloadId,
                                                 java.util.function.Function<ProgrammeDetailsActivity, View> downloadWidget) {
        ActivityController<ProgrammeDetailsSingletaskActivity> page = Robolectric.buildActivity(ProgrammeDetailsSingletaskActivity.class,
                NavigationController.getProgrammeDetailsIntent(MainAppModule.mainAppContext(), app.base() + "/api/assets/" + id,
                        null, null, null, null, ActionBarState.PDP, type, CatalogSectionType.Movies)).setup();
        ProgrammeDetailsActivity pdp = page.get();
        TextView label = downloadWidget.apply(pdp).findViewById(R.id.txt_info_download);
        assertEquals(id, pdp.getString(R.string.download), label.getText().toString());
        DrmDownload downloaded = DrmDownload.Builder.aDrmDownload().downloadState(DownloadState.DOWNLOADED).percentageDownloaded(100).build();
        DrmDownloadBroadcasterModule.drmDownloadBroadcaster().notifyProgressChange(downloadId, downloaded);
        assertEquals(id, pdp.getString(R.string.downloaded), label.getText().toString());
        DrmDownloadBroadcasterModule.drmDownloadBroadcaster().notifyDeleted(downloadId);
        assertEquals(id, pdp.getString(R.string.download), label.getText().toString());

        page.pause().stop().destroy();
        DrmDownloadBroadcasterModule.drmDownloadBroadcaster().notifyProgressChange(downloadId, downloaded);
        assertEquals(id + " closed", pdp.getString(R.string.download), label.getText().toString());
    }
}
