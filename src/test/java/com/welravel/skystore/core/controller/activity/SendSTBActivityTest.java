/*
 * Tests the screen that sends a bought title to a household's set-top boxes, using the server
 * LocalApp starts and a device account of the app's type added before each test. The first test
 * goes from a movie's details page: it waits for the send-to-box button, follows the intent it
 * starts for a result, picks the second of two households and presses Select. The others open the
 * screen straight on a households link for one entitlement, to check cancelling and the server's
 * refusal. Each test ends by reading app.server.stbSends(), the sends the server received, so
 * nothing sent shows as an empty list.
 */
package com.welravel.skystore.core.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.presentation.LocalApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sending a bought title to the set-top boxes, as its details page's send-to-box button opens it:
 * the households of the account on the server, one chosen, the send answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class SendSTBActivityTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
        // Gives the shadow AccountManager one account of the app's account type before any screen
        // opens.
        shadowOf(AccountManager.get(app.application)).addAccount(
                new Account("viewer@local", app.application.getString(com.welravel.skystore.app.R.string.account_type)));
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void aBoughtTitleGoesToTheBoxesOfTheChosenHousehold() {
        ProgrammeDetailsActivity pdp = app.open(ProgrammeDetailsSingletaskActivity.class, NavigationController.getProgrammeDetailsIntent(
                MainAppModule.mainAppContext(), app.base() + "/api/assets/m-1001", null, null, null, null, ActionBarState.PDP,
                AssetType.Programme, CatalogSectionType.Movies));
        // The button may exist but stay hidden until the title's details have loaded, so only a
        // VISIBLE button is returned.
        View sendToBox = LocalApp.await(() -> {
            View button = pdp.findViewById(R.id.cta_send_to_skybox);
            return button != null && button.getVisibility() == View.VISIBLE ? button : null;
        }, "the send-to-box button");
        sendToBox.performClick();
        // The details page starts the send screen for a result; the test takes the recorded intent
        // and opens it itself.
        ShadowActivity.IntentForResult send = shadowOf(pdp).getNextStartedActivityForResult();
        assertEquals(SendSTBActivity.class.getName(), send.intent.getComponent().getClassName());

        SendSTBActivity stb = app.open(SendSTBActivity.class, send.intent);
        ListView addresses = LocalApp.await(() -> stb.findViewById(R.id.list_address), "the households to choose from");
        // Waits for both households; the adapter's items are their address strings, the second at
        // index 1.
        LocalApp.await(() -> addresses.getAdapter().getCount() == 2, "both households");
        assertEquals("Copper House, Valley Lane, Dunmore, Kent, CT1 2BB", addresses.getAdapter().getItem(1));
        // the list takes a tap on a row as a click once its pressed state has shown
        LocalApp.tap(stb, addresses.getChildAt(1), "the second household");
        LocalApp.settle();
        // Select sends the chosen household; the server then records one send, "h-2 ent-1", for
        // the second household and entitlement ent-1.
        LocalApp.tap(stb, R.id.btn_select);

        DialogFragment sent = LocalApp.await(() -> (DialogFragment) stb.getFragmentManager().findFragmentByTag("tagSentDialog"), "the sent dialog");
        // Lets the dialog lay out its view before its texts are read.
        LocalApp.settle();
        assertTrue(texts(sent.getView()).toString(), texts(sent.getView()).contains(stb.getString(R.string.sendToStb)));
        assertEquals(List.of("h-2 ent-1"), app.server.stbSends());
    }

    /** Leaving the household chooser ends the screen cancelled, with nothing sent. */
    @Test
    public void cancellingTheChoiceSendsNothing() {
        SendSTBActivity stb = app.open(SendSTBActivity.class, NavigationController.getSendSTBIntent(MainAppModule.mainAppContext(),
                app.base() + "/api/user/households?entitlement=ent-1"));
        // Cancel finishes the screen with RESULT_CANCELED, and the server receives no send.
        LocalApp.tap(stb, R.id.btn_cancel);
        assertTrue(stb.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stb).getResultCode());
        assertEquals(List.of(), app.server.stbSends());
    }

    /** A title the boxes can't take (a rental): the server refuses its households, the error shows, no chooser. */
    @Test
    public void aRefusedTitleShowsTheErrorAndNoChooser() {
        SendSTBActivity stb = app.open(SendSTBActivity.class, NavigationController.getSendSTBIntent(MainAppModule.mainAppContext(),
                app.base() + "/api/user/households?entitlement=ent-4"));
        // For ent-4 the server refuses the households; the GENERIC_ERROR fragment appears,
        // list_address is never found, and the screen stays open.
        LocalApp.await(() -> stb.getFragmentManager().findFragmentByTag("GENERIC_ERROR"), "the error");
        assertEquals(null, stb.findViewById(R.id.list_address));
        assertFalse(stb.isFinishing());
        assertEquals(List.of(), app.server.stbSends());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Walks the view tree depth first in child order, collecting each TextView's text that is not
     * empty.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
