/*
 * Tests the terms and conditions page of the settings. It opens the page, waits until the body
 * text view is shown with some text, and compares that text with the one served by the local app.
 * No account is added, so the page loads without a signed-in viewer.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.settings.SettingsPageController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The terms and conditions, as the details page's terms link opens the settings at them: the page's text from its structured-content link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class LegalFragmentTest {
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
    public void theTermsShowTheServersText() {
        SettingsPageController settings = app.open(SettingsPageController.class,
                NavigationController.getSettingsIntent(MainAppModule.mainAppContext(), ContentType.SettingsTermsConditions));
        // Returns null until the body exists, is shown and has at least one character, so an empty
        // view that is still loading does not end the wait.
        TextView body = LocalApp.await(() -> {
            TextView t = settings.findViewById(R.id.txt_body);
            return t != null && t.isShown() && t.getText().length() > 0 ? t : null;
        }, "the terms");
        // Only the trimmed text is compared, so whitespace around the served text does not matter.
        assertEquals("Titles you buy stay in your library. Rentals play for 48 hours once started.", body.getText().toString().trim());
    }
}
