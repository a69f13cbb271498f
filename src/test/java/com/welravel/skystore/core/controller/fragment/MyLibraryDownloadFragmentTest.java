package com.welravel.skystore.core.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.service.DrmDownloadService;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.consume.Blocks.AssetDetailsBlock;
import com.welravel.skystore.core.phenix.consume.ConsumePreparationActivity;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.MemorySizeFormatter;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.core.view.adapter.pager.RegisteredFragmentAdapter;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.presentation.LocalApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The library's downloads tab (the browse screen on My Library's downloads, as the app opens it)
 * for a signed-in user: the download service runs the download that the download preparation
 * queues, through the app's DRM agent, which fetches the title's stream from the server part by
 * part; the tab's row shows the progress, then the download; its menu archives it. Once downloaded,
 * the title's persistent licence is asked for and the server refuses it, so playing the download
 * ends in the blocked-download dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class MyLibraryDownloadFragmentTest {
    private LocalApp app;
    private BrowseActivity browse;
    private MyLibraryDownloadFragment tab;

    @Before
    public void setUp() throws Exception {
        app = new LocalApp();
        shadowOf(AccountManager.get(app.application)).addAccount(new Account("viewer@local", app.application.getString(R.string.account_type)));
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void aDownloadsProgressShowsInItsRowAndTheArchivedDownloadLeavesTheList() throws Exception {
        // the server answers the stream's four parts one at a time, each once the row shows the one before
        app.server.answerMedia(0);
        downloadStartedThenLibraryOpened("ent-1", "m-1001");
        long size = 0;
        for (int part = 1; part < 4; part++) {
            app.server.answerMedia(1);
            String downloading = "Downloading " + 25 * part + "%";
            LocalApp.await(() -> downloading.equals(status().getText().toString()), downloading);
            long before = size;
            size = DownloadsRepositoryModule.downloadsRepository().getDownloadForId("m-1001").getSizeDownloaded();
            assertTrue(downloading + " of " + size + " bytes", size > before);
        }
        app.server.answerMedia(1);
        String downloaded = downloaded();
        LocalApp.await(() -> downloaded.equals(status().getText().toString()), downloaded);

        // the row's menu: archive, confirmed in the dialog that follows
        status().performClick();
        LocalApp.settle();
        ListView menu = shadowOf(app.application).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        int archive = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((DialogButtonVO) menu.getAdapter().getItem(i)).getResultCode() == 56) archive = i;
        }
        menu.performItemClick(null, archive, archive);
        ShadowActivity.IntentForResult confirm = LocalApp.await(() -> shadowOf(browse).getNextStartedActivityForResult(), "the archive dialog");
        assertEquals(SkyGenericDialogActivity.class.getName(), confirm.intent.getComponent().getClassName());
        shadowOf(browse).receiveResult(confirm.intent, 8, new Intent());

        Intent delete = LocalApp.await(this::nextDelete, "the download service's delete");
        Robolectric.buildService(DrmDownloadService.class, delete).create().startCommand(0, 2);
        LocalApp.await(() -> !DownloadsRepositoryModule.downloadsRepository().hasDownloadForId("m-1001"), "the deletion");
        LocalApp.await(() -> ((ExpandableListView) tab.getView().findViewById(R.id.lv_downloads)).getCount() == 0, "the row's removal");
        // each part of the media file was fetched once
        assertEquals(Arrays.asList("m-1001-HD.mp4 0", "m-1001-HD.mp4 16384", "m-1001-HD.mp4 32768", "m-1001-HD.mp4 49152"), app.server.mediaFetches());
    }

    @Test
    public void playingADownloadGoesAsFarAsItsLicenceWhichTheServerRefuses() throws Exception {
        downloadStartedThenLibraryOpened("ent-1", "m-1001");
        String downloaded = downloaded();
        LocalApp.await(() -> downloaded.equals(status().getText().toString()), downloaded);

        // opened on the Downloads tab with its page on screen; a tap on My Movies shows that page, one on Downloads this one
        ViewPager pager = browse.findViewById(R.id.pager);
        TabLayout tabs = browse.findViewById(R.id.submenu_tab_layout);
        assertEquals("Downloads", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertTrue(onScreen(tab.getView()));
        LocalApp.tap(browse, tabs.getTabAt(0).view, "My Movies");
        LocalApp.drawFrames(browse);
        assertTrue(onScreen(((RegisteredFragmentAdapter) pager.getAdapter()).getRegisteredFragmentForPosition(0).getView()));
        assertFalse(onScreen(tab.getView()));
        LocalApp.tap(browse, tabs.getTabAt(2).view, "Downloads");
        LocalApp.drawFrames(browse);
        assertTrue(onScreen(tab.getView()));

        // the row's play button, with its word, tapped
        assertEquals(app.application.getString(R.string.play), ((TextView) tab.getView().findViewById(R.id.play_container)).getText().toString());
        LocalApp.tap(browse, R.id.play_container);
        ShadowActivity.IntentForResult prepare = LocalApp.await(() -> shadowOf(browse).getNextStartedActivityForResult(), "the playback preparation");
        assertEquals(ConsumePreparationActivity.class.getName(), prepare.intent.getComponent().getClassName());
        Robolectric.buildActivity(ConsumePreparationActivity.class, prepare.intent).setup();

        Intent dialog = LocalApp.await(() -> shadowOf(app.application).getNextStartedActivity(), "the dialog the preparation ends in");
        assertEquals(SkyGenericDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // the downloaded title's persistent licence was asked for and refused, so its playback is blocked
        assertTrue(app.server.licences().toString(), app.server.licences().contains(app.base() + "/api/licence"));
        assertEquals(app.application.getString(R.string.errorBlockedDownloadsBody), dialog.getStringExtra("dialogBody"));
    }

    // == A failed download ==

    @Test
    public void onWifiADownloadWhoseFileCantBeFetchedFailsInItsRow() throws Exception {
        // the title's video details name a file that the server doesn't have
        ObjectNode json = ObjectMapperModule.objectMapper().valueToTree(app.video("ent-1"));
        json.put("deliveryFilePath", app.base() + "/api/media-gone/m-1001-HD.m3u8");
        downloadStartedThenLibraryOpened("ent-1", "m-1001", ObjectMapperModule.objectMapper().treeToValue(json, VideoDetailModel.class));

        LocalApp.await(() -> app.application.getString(R.string.downloadFailed).equals(status().getText().toString()), "the failed row");
        assertEquals(DownloadState.FAILED, DownloadsRepositoryModule.downloadsRepository().getDownloadForId("m-1001").getDownloadState());
    }

    // == A box set's film ==

    @Test
    public void aBoxSetsFilmBeingDownloadedIsListedUnderItsBoxSet() throws Exception {
        downloadStartedThenLibraryOpened("ent-2", "m-1004", app.video("ent-2"), "b-2002");
        assertTrue(LocalApp.texts(browse).toString(), LocalApp.texts(browse).contains("Paper Moons Collection"));

        // the box set's row opens on its films
        ExpandableListView list = tab.getView().findViewById(R.id.lv_downloads);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        LocalApp.await(() -> LocalApp.texts(browse).contains("Paper Moons"), "the film under its box set");
        // its arrow shows, turned up
        View arrow = LocalApp.shown(browse, R.id.img_expanding_list_arrow, "the row's arrow");
        assertTrue(arrow.getWidth() > 0 && arrow.getHeight() > 0);
        assertEquals(180f, arrow.getRotation(), 0f);
        // the film's row: its place in the box set, then its title
        assertEquals("1 of 2", ((TextView) LocalApp.shown(browse, R.id.txt_boxset_item_label, "the film's label")).getText().toString());
        assertEquals("Paper Moons", ((TextView) LocalApp.shown(browse, R.id.txt_episode_title, "the film's title")).getText().toString());
    }

    /** The title's download queued as its details page's download leaves it, then the library opened on its downloads. */
    private void downloadStartedThenLibraryOpened(String entitlementId, String assetId) throws Exception {
        downloadStartedThenLibraryOpened(entitlementId, assetId, app.video(entitlementId));
    }

    private void downloadStartedThenLibraryOpened(String entitlementId, String assetId, VideoDetailModel video) throws Exception {
        downloadStartedThenLibraryOpened(entitlementId, assetId, video, null);
    }

    /**
     * A box set's film (boxSetId not null) is queued with the box set's entitlement, and with what the download
     * preparation reads of the film that the box set's page downloads: its details, the box set's and its label.
     */
    private void downloadStartedThenLibraryOpened(String entitlementId, String assetId, VideoDetailModel video, String boxSetId) throws Exception {
        String endpoint = app.base() + "/api/assets/" + assetId;
        AssetDetailModel asset = app.asset(assetId), boxSet = null;
        String label = null;
        if (boxSetId != null) {
            AssetPlayable film = app.download(boxSetId).getParcelableExtra(ConsumePreparationActivity.PARAM_PLAYABLE_ASSET);
            AssetDetailsBlock details = new AssetDetailsBlock(RequestQueueModule.requestQueue(), film);
            AtomicBoolean read = new AtomicBoolean();
            details.onComplete(block -> read.set(true)).run();
            LocalApp.await(read::get, "the film's details");
            endpoint = film.getPdpDetailsEndpoint();
            asset = details.getData();
            boxSet = details.getBoxsetData();
            label = details.getLabel();
        }
        // what the download preparation hands the download service once the download is prepared
        Intent queue = NavigationController.getDrmDownloadServiceIntent(app.application, DrmDownloadServiceCommand.QUEUE,
                endpoint, null, app.base() + "/api/user/video/" + entitlementId + "/HD",
                asset, video, app.base() + "/api/user/video/" + entitlementId, label,
                boxSet, app.entitlement(boxSetId == null ? assetId : boxSetId), new ArrayList<>(), false, assetId);
        Robolectric.buildService(DrmDownloadService.class, queue).create().startCommand(0, 1);

        browse = app.open(BrowseActivity.class, NavigationController.getBrowseIntent(app.application, ContentType.MyDownloads));
        tab = LocalApp.await(() -> (MyLibraryDownloadFragment) find(browse.getFragmentManager()), "the downloads tab");
        LocalApp.await(this::status, "the download's row");
    }

    private static Fragment find(FragmentManager fragments) {
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof MyLibraryDownloadFragment) return fragment;
            Fragment inner = find(fragment.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** Whether the page fills the pager's width on screen. */
    private boolean onScreen(View page) {
        Rect at = new Rect();
        return page.getGlobalVisibleRect(at) && at.width() == browse.findViewById(R.id.pager).getWidth();
    }

    /** What the row shows once the download is done: the size of the title's media, as its video data gives it. */
    private String downloaded() throws Exception {
        return "Downloaded " + MemorySizeFormatter.formatSize(app.video("ent-1").getDownloadSize());
    }

    private TextView status() {
        return tab.getView() == null ? null : tab.getView().findViewById(R.id.txt_download_progress);
    }

    /** The next start of the download service with the delete command. */
    private Intent nextDelete() {
        for (Intent started; (started = shadowOf(app.application).getNextStartedService()) != null; ) {
            if (DrmDownloadService.class.getName().equals(started.getComponent().getClassName())
                    && started.getSerializableExtra("serviceCommand") == DrmDownloadServiceCommand.DELETE) return started;
        }
        return null;
    }
}
