/*
 * Builds a local app before each test and closes it after, then opens the external-page activity
 * with the intent the navigation controller makes for a page on the local server, and checks both
 * what its web view was asked to load and that the toolbar's cancel finishes it.
 */
package com.welravel.skystore.core.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.presentation.LocalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An external page, as the settings' page with one external link opens it: loaded in the web view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class WebExternalActivityTest {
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
    public void theLinksPageIsLoadedAndItsBarsCancelClosesIt() {
        String url = app.base() + "/pages/accessibility";
        WebExternalActivity page = app.open(WebExternalActivity.class, NavigationController.getWebExternalIntent(MainAppModule.mainAppContext(), url));
        WebView web = page.findViewById(R.id.webView);
        // Robolectric's shadow web view records the URL handed to loadUrl without fetching it, so
        // this checks what the activity asked for, not a rendered page.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        LocalApp.tap(page, R.id.toolbar_img_action_cancel);
        // isFinishing turns true once finish() has been called, so the cancel tap alone must end
        // the activity.
        assertTrue(page.isFinishing());
    }
}
