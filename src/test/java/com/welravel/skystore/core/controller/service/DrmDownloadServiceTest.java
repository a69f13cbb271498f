/*
 * Tests the DRM download service and its download store along three paths. The first deletes a
 * stored download through the service's DELETE intent. The second queues a series episode directly
 * in the repository. The third reads a database written with the first schema through the current
 * helper. Each test uses a fresh local app fixture; the deletion is polled for, while the other
 * two tests check values they get back at once.
 */
package com.welravel.skystore.core.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.database.DownloadsTableSQLImpl;
import com.welravel.skystore.core.model.database.SkyDbHelper;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.presentation.LocalApp;

import java.util.ArrayList;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The download service as the library's delete action starts it
 * (NavigationController.getDrmDownloadServiceIntent with DELETE and the download's id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class DrmDownloadServiceTest {

    /**
     * Built anew before each test and closed after it.
     */
    private LocalApp app;

    @Before
    public void setUp() throws Exception {
        app = new LocalApp();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void deletingADownloadedTitleTakesItOutOfTheLibrary() throws Exception {
        final DownloadsRepository downloads = DownloadsRepositoryModule.downloadsRepository();
        // Stores a finished download for entitlement ent-1 and asset m-1001 and answers its id;
        // the next line checks this precondition.
        final String id = app.downloaded("ent-1", "m-1001");
        assertTrue(downloads.hasDownloadForId(id));

        // The intent comes from the same navigation helper the delete action uses, so the command
        // and the id are laid out as the service reads them; the start id is 1.
        Robolectric.buildService(DrmDownloadService.class,
                NavigationController.getDrmDownloadServiceIntent(app.application, DrmDownloadServiceCommand.DELETE, id))
                .create().startCommand(0, 1);

        // Polls until the repository no longer knows the id.
        LocalApp.await(() -> !downloads.hasDownloadForId(id), "the deletion");
    }

    @Test
    public void aQueuedEpisodeKeepsItsSeasonAndEpisodeNumbers() throws Exception {
        // the second episode of the owned series' first season, queued as the service queues it
        DrmDownload episode = DownloadsRepositoryModule.downloadsRepository().queueDownload(app.base() + "/api/assets/e-3112",
                app.base() + "/api/user/video/ent-3.e-3112/HD", app.asset("e-3112"), app.video("ent-3.e-3112"), false,
                app.base() + "/api/user/video/ent-3.e-3112", null, "s-3101", app.asset("t-3001"), app.entitlement("t-3001"), new ArrayList<>(), false);

        // s-3101 is the first season and e-3112 its second episode, so the expected 1 and 2 mean
        // both indices count from 1; they come from the series asset t-3001 and its entitlement
        // passed to queueDownload.
        assertEquals(1, episode.getSeasonIndex());
        assertEquals(2, episode.getBoxsetItemIndex());
    }

    @Test
    public void aDownloadKeptByTheFirstVersionsDatabaseIsReadAfterTheUpgrade() {
        // the first version's table, with a download whose packshot it had none for
        SQLiteDatabase first = SQLiteDatabase.openOrCreateDatabase(app.application.getDatabasePath("first"), null);
        // Rebuilds the first schema by hand; its columns include nothing for links, and
        // packshotEndpoint, size, percentage and the playback fields may be null.
        first.execSQL("CREATE TABLE DOWNLOAD_ITEMS (creationTime INTEGER, id TEXT PRIMARY KEY, deliveryEndpoint TEXT NOT NULL, "
                + "title TEXT NOT NULL, purchaseId TEXT NOT NULL, licenseEndpoint TEXT NOT NULL, shopId TEXT NOT NULL, size INTEGER, "
                + "percentage INTEGER, state INTEGER NOT NULL, playbackPos INTEGER, playbackEndpoint INTEGER NOT NULL, "
                + "assetEndpoint TEXT NOT NULL, playbackDuration INTEGER, filmRating TEXT, packshotEndpoint TEXT, "
                + "entitlementEndpoint TEXT NOT NULL);");
        // Fills only the NOT NULL columns plus id and creationTime, so packshotEndpoint, size,
        // percentage, playbackPos, playbackDuration and filmRating stay null; playbackEndpoint is
        // declared INTEGER NOT NULL and gets 0.
        ContentValues row = new ContentValues();
        row.put("creationTime", 1L);
        row.put("id", "m-1001");
        row.put("deliveryEndpoint", app.base() + "/media/m-1001-HD.m3u8");
        row.put("title", "The Long Harbour");
        row.put("purchaseId", "ent-1");
        row.put("licenseEndpoint", app.base() + "/api/licence");
        row.put("shopId", "uk");
        row.put("state", 0);
        row.put("playbackEndpoint", 0);
        row.put("assetEndpoint", app.base() + "/api/assets/m-1001");
        row.put("entitlementEndpoint", app.base() + "/api/user/options/m-1001");
        first.insertOrThrow("DOWNLOAD_ITEMS", null, row);
        // The stored user version of 1 marks the file as the first version's database for the
        // helper that opens it next.
        first.setVersion(1);
        first.close();

        // The helper is given the same name, "first", so it opens the file written above.
        Collection<DrmDownload> kept = new DownloadsTableSQLImpl(new SkyDbHelper(app.application, "first")).getSavedDownloads().values();

        // The single inserted row is the one download read back.
        assertEquals(1, kept.size());
        DrmDownload download = kept.iterator().next();
        assertEquals("The Long Harbour", download.getTitle());
        // With no stored links, the download answers an empty list, not null.
        assertTrue(download.getLinks().isEmpty());
    }
}
