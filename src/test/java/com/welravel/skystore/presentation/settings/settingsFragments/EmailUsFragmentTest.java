/*
 * Tests the email page of the settings against a local app, with one account added to the shadow
 * account manager so the page opens with a viewer present. Each test fills the from, subject and
 * message fields, clicks the send button, and then reads the dialog intent the page starts. An
 * accepted message comes back as an activity started for result with the sent title. A refused
 * sender comes back as a plain started activity with the invalid-address body. Each test gets its
 * own LocalApp and settings page, built in start and closed in stop.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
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

/** Email us, as the settings open it at its page: a message sent with the action bar's send button to the page's contact link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class EmailUsFragmentTest {
    private LocalApp app;
    /**
     * The page opened in start, shared by both tests and by send.
     */
    private SettingsPageController settings;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
        // The account gets the app's own account type and is added before the page is opened, so
        // it already exists when the page starts.
        shadowOf(AccountManager.get(app.application)).addAccount(
                new Account("viewer@local", app.application.getString(com.welravel.skystore.app.R.string.account_type)));
        settings = app.open(SettingsPageController.class, NavigationController.getSettingsIntent(MainAppModule.mainAppContext(), ContentType.SettingsEmail));
        // The form can appear after the page opens, so the wait lasts until the from field exists
        // and is shown; a null view counts as not yet.
        LocalApp.await(() -> {
            View from = settings.findViewById(R.id.edit_from);
            return from != null && from.isShown();
        }, "the email form");
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void aMessageIsSentAndConfirmed() {
        send("viewer@example.com", "Playback", "The film stops after an hour.");
        // The confirmation is started for result, so only getNextStartedActivityForResult finds
        // it; the wait ends when that is non-null.
        Intent sent = LocalApp.await(() -> shadowOf(settings).getNextStartedActivityForResult(), "the answer").intent;
        assertEquals(settings.getString(R.string.yourEmailHasBeenSent), sent.getStringExtra("dialogTitle"));
    }

    /** A sender that is no email address is refused before anything is sent. */
    @Test
    public void anInvalidSenderIsRefused() {
        send("viewer", "Playback", "The film stops after an hour.");
        // The refusal is started without a result, so it is found with getNextStartedActivity, and
        // the body rather than the title carries the message.
        Intent refused = LocalApp.await(() -> shadowOf(settings).getNextStartedActivity(), "the refusal");
        assertEquals(settings.getString(R.string.invalidEmailAddress), refused.getStringExtra("dialogBody"));
    }

    /**
     * Fills all three fields before clicking, so the page reads complete input when send runs.
     */
    private void send(String from, String subject, String message) {
        ((TextView) settings.findViewById(R.id.edit_from)).setText(from);
        ((TextView) settings.findViewById(R.id.edit_subject)).setText(subject);
        ((TextView) settings.findViewById(R.id.edit_message)).setText(message);
        settings.findViewById(R.id.btn_sent_email).performClick();
    }
}
