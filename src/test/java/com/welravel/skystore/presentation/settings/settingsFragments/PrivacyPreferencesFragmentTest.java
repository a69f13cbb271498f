/*
 * Opens the settings activity on its privacy page through a LocalApp and checks that the privacy
 * switch starts on, is laid out with a real size, and that one click stores false under both
 * analyticsEnable and convivaEnable. The second test builds the activity through Robolectric's
 * ActivityController, recreates it, and clicks the switch found in the new instance. Each test
 * gets its own LocalApp, made in start and closed in stop.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.settings.SettingsPageController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The privacy preferences, as the settings open them at their page: one labelled switch turns analytics and playback reports off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class PrivacyPreferencesFragmentTest {
    /**
     * Made in start and closed in stop, so each test runs against its own instance.
     */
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
    public void theLabelledSwitchTurnsAnalyticsAndPlaybackReportsOff() {
        SettingsPageController settings = app.open(SettingsPageController.class,
                NavigationController.getSettingsIntent(MainAppModule.mainAppContext(), ContentType.SettingsPrivacyPreferences));
        Switch toggle = (Switch) LocalApp.shown(settings, R.id.switch_toggle, "the privacy switch");
        LocalApp.settle();
        // The failure message is the list of shown texts, so a failed check prints what the page
        // actually showed.
        assertTrue(LocalApp.texts(settings).toString(), LocalApp.texts(settings).contains(settings.getString(R.string.privacyPreferencesAnalytics)));
        // Checked after settle so layout has run; a zero width or height would mean the switch is
        // in the tree but never measured. It must start checked so that the click below turns it
        // off.
        assertTrue(toggle.getWidth() > 0 && toggle.getHeight() > 0 && toggle.isChecked());
        assertFalse(settings.findViewById(R.id.switch_on).isShown());

        toggle.performClick();
        // The default passed is true, so this passes only if false was really stored; a missing
        // key would read true and fail.
        assertFalse(SkyPreferencesModule.skyPreferences().getBoolean("analyticsEnable", true));
        assertFalse(SkyPreferencesModule.skyPreferences().getBoolean("convivaEnable", true));
    }

    /** Turned, the settings show the privacy page again, its switch still kept in the user's preferences. */
    @Test
    public void afterARotationThePrivacyPageIsShownAgain() {
        // Built directly rather than through app.open because recreate needs the
        // ActivityController; setup takes the activity through creation to resumed and visible.
        ActivityController<SettingsPageController> controller = Robolectric.buildActivity(SettingsPageController.class,
                NavigationController.getSettingsIntent(MainAppModule.mainAppContext(), ContentType.SettingsPrivacyPreferences)).setup();
        LocalApp.shown(controller.get(), R.id.switch_toggle, "the privacy switch");
        LocalApp.settle();

        // recreate replaces the activity with a new instance, as a configuration change does, so
        // controller.get() is called again below instead of reusing the old switch.
        controller.recreate();
        LocalApp.settle();
        Switch toggle = (Switch) LocalApp.shown(controller.get(), R.id.switch_toggle, "the privacy switch, turned");
        toggle.performClick();
        // Again defaulting to true, so only a stored false from the recreated page's switch
        // passes.
        assertFalse(SkyPreferencesModule.skyPreferences().getBoolean("analyticsEnable", true));
    }
}
