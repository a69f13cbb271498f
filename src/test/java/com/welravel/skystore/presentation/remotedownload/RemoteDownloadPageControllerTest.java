/*
 * Robolectric tests of the page that sends a rental's download to the set-top box. Each test
 * fetches the title's remote download options from the local server's user options and can rewrite
 * the entitlement in their links before parsing them with the app's object mapper. It opens the
 * page on them through open, which waits for the option rows. A choice is then tapped or clicked,
 * and the test checks what the server recorded as sent to the box, whether the page closed, or
 * which screen was started.
 */
package com.welravel.skystore.presentation.remotedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.settings.SettingsPageController;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A rental's download to the set-top box, on the remote download options of the server's user options. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class RemoteDownloadPageControllerTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void aVideoChosenIsRequestedForTheBoxAndConfirmed() throws Exception {
        // The options are left as the server gives them, so their links name ent-4, the
        // entitlement the server accepts.
        RemoteDownloadPageController rrd = open(options("m-1003", null));
        assertTrue(LocalApp.texts(rrd).toString(), LocalApp.texts(rrd).containsAll(List.of("Download in HD", "Download in SD")));

        // Option rows have no fixed id, so the view is found by its label in the window's view
        // tree.
        LocalApp.tap(rrd, find(rrd.getWindow().getDecorView(), "Download in SD"), "Download in SD");
        String requested = rrd.getString(R.string.rrdConfirmationPageDownloadingLabel);
        LocalApp.await(() -> LocalApp.texts(rrd).contains(requested), "the request's confirmation");
        // The server records each send to the box; choosing SD for ent-4 gives exactly this one
        // entry.
        assertEquals(List.of("remote-download ent-4 SD"), app.server.stbSends());

        LocalApp.tap(rrd, R.id.btn_rrd_ok);
        // The confirmation's OK button finishes the page.
        assertTrue(rrd.isFinishing());
    }

    /** Find out more opens the settings' FAQ. */
    @Test
    public void findOutMoreOpensTheFaq() throws Exception {
        RemoteDownloadPageController rrd = open(options("m-1003", null));
        LocalApp.tap(rrd, R.id.rrd_find_more);
        Intent faq = LocalApp.await(() -> shadowOf(rrd).getNextStartedActivity(), "the FAQ");
        assertEquals(SettingsPageController.class.getName(), faq.getComponent().getClassName());
    }

    /** A request the server refuses closes the page. */
    @Test
    public void aRefusedRequestClosesThePage() throws Exception {
        // Links rewritten to ent-1 make the server refuse the request.
        RemoteDownloadPageController rrd = open(options("m-1003", "ent-1"));
        find(rrd.getWindow().getDecorView(), "Download in HD").performClick();
        LocalApp.await(rrd::isFinishing, "the page closed");
        // The refused request reaches the box not at all, so the server's list of sends stays
        // empty.
        assertEquals(List.of(), app.server.stbSends());
    }

    private RemoteDownloadPageController open(List<RemoteDownloadOption> options) {
        RemoteDownloadPageController rrd = app.open(RemoteDownloadPageController.class,
                NavigationController.getRRDActivityIntent(MainAppModule.mainAppContext(), options, "Harbour Lights"));
        LocalApp.await(() -> LocalApp.texts(rrd).contains("Download in HD"), "the options");
        return rrd;
    }

    /** The title's remote download options from the server's user options; their links name another entitlement if one is given. */
    private List<RemoteDownloadOption> options(String assetId, String otherEntitlement) throws Exception {
        // The user options are read straight from the server with a plain Jackson mapper, and the
        // content.remoteDownloadOptions subtree is turned back into JSON text.
        String json = new ObjectMapper().readTree(new URL(app.base() + "/api/user/options/" + assetId)).path("content").path("remoteDownloadOptions").toString();
        // Replaces every "/ent-4/" path segment, so a link ending in "/ent-4/SD" becomes
        // "/ent-1/SD" when ent-1 is given.
        if (otherEntitlement != null) json = json.replace("/ent-4/", "/" + otherEntitlement + "/");
        // The app's own object mapper parses the options, as the page would receive them.
        return Arrays.asList(ObjectMapperModule.objectMapper().readValue(json, RemoteDownloadOption[].class));
    }

    /**
     * Depth first search for the first TextView whose text equals the one given; hidden views are
     * searched too, and null is returned when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
