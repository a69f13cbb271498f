/*
 * Runs the cache sync service under Robolectric against a local app fixture. Each test stores a
 * downloaded rental with an old licence window, starts the sync the way the app does, and then
 * polls until the expected effect appears. The first test registers an account first, so the sync
 * rewrites the download's licence issue and expiry and caches another title's details. The second
 * test registers no account and checks that both the stored window and the cache stay unchanged.
 * The private sync helper finds the service's start intent among those the app queued and drives
 * the service with that intent.
 */
package com.welravel.skystore.core.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.presentation.LocalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The cache sync, as the app starts it (MainApp.startCacheSyncService, at sign-in and start): for
 * a signed-in user it fetches the library from the navigation's library endpoints, keeps each
 * title's details in the request cache, and gives a downloaded title the licence window of its
 * entitlement in the library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class CacheSyncServiceTest {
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
    public void theLibraryOfASignedInUserIsCachedAndADownloadTakesItsLicenceWindow() throws Exception {
        AccountManager accounts = AccountManager.get(app.application);
        // Adding an account of the app's own type, read from its resources, to the shadow account
        // manager is what makes the user count as signed in; the second test leaves this step out.
        shadowOf(accounts).addAccount(new Account("viewer@local", app.application.getString(R.string.account_type)));
        DownloadsRepository downloads = DownloadsRepositoryModule.downloadsRepository();
        String id = app.downloaded("ent-4", "m-1003");
        // Puts the window in the year 2000, so a later match on the 2024 values can only have come
        // from the sync.
        downloads.updateLicenseDetails(id, "2000-01-01T00:00:00Z", "2000-01-03T00:00:00Z", null);

        sync();

        // the rental's window, from its entitlement in the library
        LocalApp.await(() -> "2024-06-04T21:00:00Z".equals(downloads.getDownloadForId(id).getEntitlementLicenseExpires()),
                "the library's licence window");
        // Read only after the expiry await above, once the record has been rewritten.
        assertEquals("2024-06-02T21:00:00Z", downloads.getDownloadForId(id).getEntitlementLicenseIssue());
        // The cache key is the full asset URL on the fixture's base; m-1001 is not the downloaded
        // m-1003, so this checks caching across the library rather than of the download alone.
        LocalApp.await(() -> RequestQueueModule.requestQueue().getCache().contains(app.base() + "/api/assets/m-1001"),
                "the details of a title in the library");
    }

    @Test
    public void withNobodySignedInTheLibraryIsLeftAlone() throws Exception {
        DownloadsRepository downloads = DownloadsRepositoryModule.downloadsRepository();
        String id = app.downloaded("ent-4", "m-1003");
        downloads.updateLicenseDetails(id, "2000-01-01T00:00:00Z", "2000-01-03T00:00:00Z", null);

        ServiceController<CacheSyncService> service = sync();

        // The service stopping itself marks the end of its run; settle then lets queued work
        // drain, so the negative checks below can't pass just by looking too early.
        LocalApp.await(() -> shadowOf(service.get()).isStoppedBySelf(), "the sync's end");
        LocalApp.settle();
        // The 2000-01-03 expiry written above is still there.
        assertEquals("2000-01-03T00:00:00Z", downloads.getDownloadForId(id).getEntitlementLicenseExpires());
        assertFalse(RequestQueueModule.requestQueue().getCache().contains(app.base() + "/api/assets/m-1001"));
    }

    /**
     * Answers a controller for the cache sync service, created and started with start id 1.
     */
    private ServiceController<CacheSyncService> sync() {
        MainAppModule.mainApp().startCacheSyncService();
        Intent started;
        // getNextStartedService removes intents in the order they were started, so the loop skips
        // any other services the app started and stops at the cache sync's intent, or at null once
        // none are left.
        while ((started = shadowOf(app.application).getNextStartedService()) != null
                && !CacheSyncService.class.getName().equals(started.getComponent().getClassName())) {
            // other services the app started
        }
        // Passes the message string as the value, so the assertion fails with "no cache sync
        // started" only when the loop ran out of intents.
        assertNull(started == null ? "no cache sync started" : null);
        // Building from the intent the app produced keeps its component and extras for
        // onStartCommand.
        return Robolectric.buildService(CacheSyncService.class, started).create().startCommand(0, 1);
    }
}
