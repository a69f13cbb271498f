/*
 * Starts StartupActivity from a VIEW intent on a new LocalApp for each test and waits until the
 * start finishes. It then reads the next started activity to see where the link led. A details
 * link's page is recorded on the activity's shadow and a navigation link's page on the
 * application's. LocalApp is closed after every test.
 */
package com.welravel.skystore.app.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsSingletaskActivity;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.presentation.LocalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Deep links, as the launcher hands them to StartupActivity (a VIEW intent with the link), which
 * asks its handlers once booted: a details link (PDPDeepLinkHandler) opens the title's details
 * with the link's action and episode, from the title the server describes; a navigation link
 * (NavigationDeepLinkHandler) opens the menu's page it names, a library tab in the library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class StartupActivityDeepLinkTest {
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
     * An activity that is finishing marks the end of its start; settle runs inside each poll, so
     * pending work keeps moving while the test waits.
     */
    private StartupActivity startedWith(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app.application, StartupActivity.class);
        StartupActivity startup = app.open(StartupActivity.class, intent);
        LocalApp.await(() -> {
            LocalApp.settle();
            return startup.isFinishing();
        }, "the start's end");
        return startup;
    }

    @Test
    public void aDetailsLinkOpensTheTitlesDetailsWithItsActionAndEpisode() {
        // The episode id e-3111 is checked only in the intent's URI text, since no extra key for
        // it is asserted; the season id and the campaign are not checked.
        StartupActivity startup = startedWith("skystore://pdp/t-3001/play?seasonassetid=s-3101&itemassetid=e-3111&campaign=spring");
        Intent details = LocalApp.await(() -> shadowOf(startup).getNextStartedActivity(), "the details page");
        assertEquals(ProgrammeDetailsSingletaskActivity.class.getName(), details.getComponent().getClassName());
        // The endpoint is the local app's base followed by the asset path for t-3001.
        assertEquals(app.base() + "/api/assets/t-3001", details.getStringExtra("primaryEndpoint"));
        assertEquals("deeplink", details.getStringExtra("deeplink"));
        assertTrue(details.toUri(0), details.toUri(0).contains("e-3111"));
    }

    @Test
    public void aNavigationLinkToALibraryTabOpensTheLibraryOnIt() {
        startedWith("https://www.skystore.local/n/my-library-movies");
        Intent browse = LocalApp.await(() -> shadowOf(app.application).getNextStartedActivity(), "the library");
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(ContentType.MyMovies.getNavId(), ((ContentType) browse.getParcelableExtra(BrowseActivity.PARAM_INITIAL_MENU_ITEM)).getNavId());
    }

    @Test
    public void aNavigationLinkWithACampaignOpensTheTabItNames() {
        // Opens the same tab as the plain link, so the campaign parameter does not change which
        // page is opened.
        startedWith("https://www.skystore.local/n/my-library-movies?campaign=spring");
        Intent browse = LocalApp.await(() -> shadowOf(app.application).getNextStartedActivity(), "the library");
        assertEquals(ContentType.MyMovies.getNavId(), ((ContentType) browse.getParcelableExtra(BrowseActivity.PARAM_INITIAL_MENU_ITEM)).getNavId());
    }
}
