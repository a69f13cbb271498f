package com.welravel.skystore.core.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.presentation.LocalApp;

import java.util.ArrayList;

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
        final String id = app.downloaded("ent-1", "m-1001");
        assertTrue(downloads.hasDownloadForId(id));

        Robolectric.buildService(DrmDownloadService.class,
                NavigationController.getDrmDownloadServiceIntent(app.application, DrmDownloadServiceCommand.DELETE, id))
                .create().startCommand(0, 1);

        LocalApp.await(() -> !downloads.hasDownloadForId(id), "the deletion");
    }

    @Test
    public void aQueuedEpisodeKeepsItsSeasonAndEpisodeNumbers() throws Exception {
        // the second episode of the owned series' first season, queued as the service queues it
        DrmDownload episode = DownloadsRepositoryModule.downloadsRepository().queueDownload(app.base() + "/api/assets/e-3112",
                app.base() + "/api/user/video/ent-3.e-3112/HD", app.asset("e-3112"), app.video("ent-3.e-3112"), false,
                app.base() + "/api/user/video/ent-3.e-3112", null, "s-3101", app.asset("t-3001"), app.entitlement("t-3001"), new ArrayList<>(), false);

        assertEquals(1, episode.getSeasonIndex());
        assertEquals(2, episode.getBoxsetItemIndex());
    }
}
