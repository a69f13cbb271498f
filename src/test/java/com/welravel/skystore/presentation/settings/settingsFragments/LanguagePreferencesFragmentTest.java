/*
 * Tests the language preferences page of the settings, opened by a signed-in viewer against a
 * local server. One test waits for the audio spinner, sees the default entry selected, and picks
 * entry 1. It then polls the server's preferences JSON until the audio language reads "eng", and
 * checks the device copy saved under the current account id. The other test checks that each
 * spinner has its label as the sibling just before it in the same parent. An account of the app's
 * type is added before any page opens.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.settings.SettingsPageController;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The language preferences, as the settings open them at their page: the audio language chosen is kept on the server and on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class LanguagePreferencesFragmentTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
        // Added before the settings open, so the page finds a signed-in viewer.
        shadowOf(AccountManager.get(app.application)).addAccount(
                new Account("viewer@local", app.application.getString(com.welravel.skystore.app.R.string.account_type)));
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void theAudioLanguageChosenIsKeptOnTheServer() {
        SettingsPageController settings = app.open(SettingsPageController.class,
                NavigationController.getSettingsIntent(MainAppModule.mainAppContext(), ContentType.SettingsLanguagePreferences));
        // Returns null while the spinner is missing or not visible, so the wait continues until it
        // can be used.
        Spinner audio = LocalApp.await(() -> {
            Spinner s = settings.findViewById(R.id.audio_spinner);
            return s != null && s.getVisibility() == View.VISIBLE ? s : null;
        }, "the audio languages");
        // the server's "en" is no language of the list: the default entry
        assertEquals(0, audio.getSelectedItemPosition());

        // Entry 1 is the choice the server must then report as "eng"; the default entry is 0.
        audio.setSelection(1);
        // Selecting an entry does not update the server at once, so the server is polled until it
        // holds the new value.
        LocalApp.await(() -> "eng".equals(serverAudioLanguage()), "the audio language on the server");
        // The device copy is keyed by "languageAudio" and the account id kept in preferences; an
        // empty string is used if no id is stored.
        assertEquals("eng", SkyPreferencesModule.skyPreferences().getUserAudioPreference("languageAudio",
                SkyPreferencesModule.skyPreferences().getString("accountid", "")));
    }

    /** The audio and subtitle choices each have their label above them. */
    @Test
    public void theAudioAndSubtitleChoicesAreLabelled() {
        SettingsPageController settings = app.open(SettingsPageController.class,
                NavigationController.getSettingsIntent(MainAppModule.mainAppContext(), ContentType.SettingsLanguagePreferences));
        // Each pair holds a spinner id and the string its label must show.
        for (int[] choice : new int[][] {{R.id.audio_spinner, R.string.languagePreferences_audio},
                {R.id.subtitles_spinner, R.string.languagePreferences_subtitles}}) {
            View spinner = LocalApp.shown(settings, choice[0], "the choice");
            ViewGroup page = (ViewGroup) spinner.getParent();
            // The label must come immediately before the spinner. If the spinner were the parent's
            // first child, index -1 would give no view and the next line would fail.
            TextView label = (TextView) page.getChildAt(page.indexOfChild(spinner) - 1);
            assertTrue(label.isShown());
            assertEquals(settings.getString(choice[1]), label.getText().toString());
        }
    }

    /**
     * path returns a missing node instead of null for absent fields, and its text is empty, so an
     * answer without the field keeps the wait going instead of throwing.
     */
    private String serverAudioLanguage() {
        try {
            return new ObjectMapper().readTree(new URL(app.base() + "/api/user/preferences")).path("content").path("preferences")
                    .path("preferredAudioTrackLanguage").asText();
        } catch (Exception e) {
            // The lambda cannot throw checked exceptions, so a failed fetch or parse fails the
            // test as an assertion.
            throw new AssertionError(e);
        }
    }
}
