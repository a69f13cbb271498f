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

/**
 * The card set-up page as the user details settings open it (the payment wrapper's set-up
 * endpoint): the page loads, and the bank's return to the app without an authorisation ends the
 * set-up as not done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class BarclaysCardActivityTest {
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
    public void aCardTheBankRefusesEndsTheSetupAsNotDone() {
        String setupPage = app.base() + "/payment/setup";
        BarclaysCardActivity page = app.open(BarclaysCardActivity.class,
                NavigationController.getBarclaysCardIntent(MainAppModule.mainAppContext(), setupPage));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(setupPage, shadowOf(web).getLastLoadedUrl());

        // the bank sends the browser back to the app's set-up address, refused
        boolean intercepted = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "skystore://mpp?status=REFUSED");
        assertTrue(intercepted);
        assertTrue(page.isFinishing());
        assertEquals(74, shadowOf(page).getResultCode()); // set-up not done
    }
}
