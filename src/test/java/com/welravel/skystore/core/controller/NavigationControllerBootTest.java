/*
 * Boots MobileMainApp's NavigationController against a store server started for the test and
 * checks both ends of bootAndNavigation: a good boot calls the success callback and keeps a menu
 * that loadNavigation hands back, and a boot whose server is stopped calls only the error
 * callback. The "endpointBoot" preference is set before each boot, so that value is what points
 * the controller at the server.
 */
package com.welravel.skystore.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.controller.activity.LandingSignInActivity;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.presentation.LocalApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.server.StoreServer;

/** The start's boot: MobileMainApp's NavigationController boots against the local store server and loads the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class NavigationControllerBootTest {
    /**
     * A fresh server for this test, started in startServer and stopped by the test itself partway
     * through.
     */
    private StoreServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed to start, so the boot address is read back from the server with
        // bootUrl() and not written into the test.
        server = StoreServer.start(new File(StoreServer.findRoot().getPath()), 0);
    }

    @Test
    public void bootLoadsTheMenuWhoseSettingsNameTheLandingPageAndAFailedBootReportsItsError() {
        SkyPreferencesModule.skyPreferences().addOrUpdateString("endpointBoot", server.bootUrl());
        // Atomic holders let the callbacks record their outcome, since a lambda can only capture
        // effectively final locals.
        AtomicBoolean booted = new AtomicBoolean();
        AtomicReference<VolleyError> error = new AtomicReference<>();

        NavigationController.getInstance().bootAndNavigation(v -> booted.set(true), error::set);
        // The wait ends on either callback, so a failing boot is seen at once and reported by the
        // assertNull below instead of timing out.
        LocalApp.await(() -> booted.get() || error.get() != null, "the boot's answer");

        assertNull(error.get());
        AtomicReference<MenuContentVO> menu = new AtomicReference<>();
        // menu.get() is read straight after this call without a wait, so the test relies on
        // loadNavigation answering from the menu the boot kept before it returns; a request that
        // answered later would leave menu null here.
        NavigationController.getInstance().loadNavigation(menu::set, e -> fail("menu not kept: " + e));
        List<String> navIds = new ArrayList<>();
        // The nav ids are collected so a missing entry's assertion message prints the whole list.
        for (MenuItemVO item : menu.get().getMenu()) navIds.add(item.getContentType().getNavId());
        assertTrue(navIds.toString(), navIds.contains("home"));
        assertTrue(navIds.toString(), navIds.contains(ContentType.Movies.getNavId()));

        Intent landing = NavigationController.getLandingSignInIntent(RuntimeEnvironment.getApplication());
        assertEquals(LandingSignInActivity.class.getName(), landing.getComponent().getClassName());

        // a boot that reaches no server ends in the error callback and never in the success one
        server.stop();
        // New holders for the second boot, so the first boot's results can't end the wait below.
        AtomicBoolean bootedAgain = new AtomicBoolean();
        AtomicReference<VolleyError> noServer = new AtomicReference<>();
        // The query suffix makes the second boot's address differ from the first one's while still
        // naming the stopped server's host and port.
        SkyPreferencesModule.skyPreferences().addOrUpdateString("endpointBoot", server.bootUrl() + "?again");
        NavigationController.getInstance().bootAndNavigation(v -> bootedAgain.set(true), noServer::set);
        LocalApp.await(() -> bootedAgain.get() || noServer.get() != null, "the failed boot's answer");
        assertNotNull(noServer.get());
        assertTrue(!bootedAgain.get());
    }
}
