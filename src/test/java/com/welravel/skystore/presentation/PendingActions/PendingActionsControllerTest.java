/*
 * Tests the pending-actions screen with a signed-in user against the local store server. The
 * screen is opened at the app's pending-actions URL and awaited until the terms text shows. Server
 * state is then checked apart from the screen by reading the action count over HTTP. Clearing the
 * server's transaction PIN before opening makes the flow continue past the terms into PIN set-up.
 * The last test calls the ignore request directly with the app's request queue and authenticated
 * headers.
 */
package com.welravel.skystore.presentation.PendingActions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.RatingsModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.PendingActions.services.PutPendingActionIgnored;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user's pending actions as the browse screen opens them for a signed-in user (the
 * navigation's user actions link): the server's terms and conditions are shown, and agreeing
 * accepts them on the server and ends the flow with the all-done result; a user with no payment
 * PIN then sets one up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class PendingActionsControllerTest {
    /**
     * Recreated for each test, so server state such as the transaction PIN or accepted terms never
     * carries over.
     */
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
        // The account of the app's type is added before any screen opens, so the app finds the
        // user signed in.
        shadowOf(AccountManager.get(app.application)).addAccount(
                new Account("viewer@local", app.application.getString(com.welravel.skystore.app.R.string.account_type)));
    }

    @After
    public void stop() {
        app.close();
    }

    private int pendingOnTheServer() throws Exception {
        // Counts the entries under content.actions, for example 1 while the terms are pending and
        // 0 once every action is done.
        return new ObjectMapper().readTree(new URL(app.base() + "/api/user/actions")).get("content").get("actions").size();
    }

    private PendingActionsController openAtTheTerms() {
        PendingActionsController page = app.open(PendingActionsController.class, NavigationController.getPendingActionsIntent(
                MainAppModule.mainAppContext(), SkyUrlProviderModule.skyUrlProvider().pendingActionsUrl(), false, false));
        // texts collects only visible views, so this waits until the terms are actually on screen.
        LocalApp.await(() -> LocalApp.texts(page).contains("Terms and conditions"), "the terms and conditions");
        return page;
    }

    @Test
    public void agreeingToTheTermsAcceptsThemAndEndsTheFlow() throws Exception {
        PendingActionsController page = openAtTheTerms();
        // Precondition: exactly one action is pending before agreeing.
        assertEquals(1, pendingOnTheServer());

        LocalApp.tap(page, R.id.tnc_btn_agree);
        LocalApp.await(page::isFinishing, "the end of the pending actions");
        assertEquals(69, shadowOf(page).getResultCode()); // all pending actions done
        assertEquals(0, pendingOnTheServer());
    }

    @Test
    public void aUserWithNoPaymentPinSetsOneUpAfterTheTerms() throws Exception {
        // Without a transaction PIN on the server, agreeing leads to PIN set-up instead of ending
        // the flow.
        app.server.setTransactPin(null);
        PendingActionsController page = openAtTheTerms();
        LocalApp.tap(page, R.id.tnc_btn_agree);
        // findViewById answers null until the set-up view exists, which keeps await polling.
        LocalApp.await(() -> page.findViewById(R.id.btn_continue), "the PIN set-up");
        int[] pin = {R.id.transact_pin_1, R.id.transact_pin_2, R.id.transact_pin_3, R.id.transact_pin_4};
        int[] again = {R.id.transact_pin_confirm_1, R.id.transact_pin_confirm_2, R.id.transact_pin_confirm_3, R.id.transact_pin_confirm_4};
        // The entry becomes 5555 and the confirmation 5556, differing only in the last box.
        for (int i = 0; i < 4; i++) {
            ((EditText) page.findViewById(pin[i])).setText("5");
            ((EditText) page.findViewById(again[i])).setText(i == 3 ? "6" : "5");
        }
        LocalApp.tap(page, R.id.btn_continue);
        // typed differently the second time: the error line says so, and nothing is set
        assertEquals("That PIN doesn't match. Please try again.", ((TextView) LocalApp.shown(page, R.id.transact_error, "the mismatch")).getText().toString());
        ((EditText) page.findViewById(again[3])).setText("5");
        // Sent again once only the last confirmation digit has been corrected to match.
        LocalApp.tap(page, R.id.btn_continue);
        LocalApp.await(page::isFinishing, "the end of the pending actions");
        assertEquals(69, shadowOf(page).getResultCode());
        assertEquals(0, pendingOnTheServer()); // the PIN is set
    }

    /** With a parental rating chosen, the label beside the reuse tick box ticks it. */
    @Test
    public void theReuseLabelTicksItsBox() throws Exception {
        app.server.setTransactPin(null);
        // The test waits until the rating checker has labels, so a rating can be chosen below.
        LocalApp.await(() -> !RatingsModule.ratingChecker().getRatingLabels().isEmpty(), "the ratings the app loads at its start");
        PendingActionsController page = openAtTheTerms();
        LocalApp.tap(page, R.id.tnc_btn_agree);
        Spinner ratings = LocalApp.await(() -> page.findViewById(R.id.spinner_ratings), "the PIN set-up");
        // Index 1 chooses an entry other than the spinner's first.
        ratings.setSelection(1);
        // The label is tapped, not the box itself, to show that the label ticks the box.
        LocalApp.tap(page, R.id.check_box_info);
        assertTrue(((CheckBox) page.findViewById(R.id.check_reuse)).isChecked());
    }

    /** Ignoring an action at a link the server refuses reaches the caller as the server's error. */
    @Test
    public void anIgnoreTheServerRefusesIsReported() {
        // An AtomicReference because the error callback lambda needs a final holder. It stays null
        // until the request fails.
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // The link names no pending action, so the server refuses it. The success callback does
        // nothing.
        new PutPendingActionIgnored(app.base() + "/api/user/actions/nothing", RequestQueueModule.requestQueue(),
                PutPendingActionIgnored.getRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider()))
                .execute(ok -> {}, error::set);
        // await returns once an error is set. Its network response must carry the 404 status.
        assertEquals(404, LocalApp.await(error::get, "the server's error").networkResponse.statusCode);
    }
}
