/*
 * Tests PIN management in the settings for a signed-in viewer. Each test opens the page through
 * reopen, which waits until the PIN states are shown. Changes are started as PIN screens for
 * result. Sometimes only the intent and its state extra are checked. At other times the PIN screen
 * is opened with that intent, PINs are typed into its entry view, and its result code is passed
 * back through receiveResult. After that, settle lets the settings handle the answer before the
 * switch or the latest toast is checked. Reopening the page shows whether a change persisted,
 * because each reopen builds a new page that waits for the states again.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.PinChangeState;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.view.widget.SkyPinEntryView;
import com.welravel.skystore.core.view.widget.SkySwitchGroup;
import com.welravel.skystore.presentation.AdultPin.AdultPinPageController;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.TransactPin.TransactPinPageController;
import com.welravel.skystore.presentation.settings.SettingsPageController;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * PIN management, as the settings open it at its page (NavigationController.getSettingsIntent):
 * the server's PIN states shown, a change handed to the PIN screens and their answer taken back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class PinManagementFragmentTest {
    private LocalApp app;
    /**
     * The first page opened in start; tests that check persistence open new pages through reopen.
     */
    private SettingsPageController settings;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
        // The account must exist before reopen, because the page reads it as it opens.
        shadowOf(AccountManager.get(app.application)).addAccount(
                new Account("viewer@local", app.application.getString(com.welravel.skystore.app.R.string.account_type)));
        settings = reopen();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void changingTheParentalPinGoesToThePinScreenAndItsSuccessIsToasted() {
        SkySwitchGroup paymentPin = settings.findViewById(R.id.switch_payment_pin);
        assertTrue(paymentPin.isChecked());
        assertTrue(shown(settings.findViewById(R.id.btn_change_transact_pin)));

        LocalApp.tap(settings, R.id.btn_change_adult_pin);
        // Takes the intent the tap started, which the later steps check and then answer.
        ShadowActivity.IntentForResult pin = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(AdultPinPageController.class.getName(), pin.intent.getComponent().getClassName());
        // The state extra tells the PIN screen what to do; Update is expected for a change started
        // from its button.
        assertEquals(PinChangeState.Update, pin.intent.<ParentalPinStateVO>getParcelableExtra("adultPinVO").getState());

        // The PIN screen is never run here; a success code is handed straight to the settings as
        // its answer.
        shadowOf(settings).receiveResult(pin.intent, 163, null); // AdultPinPageController.RESULT_CODE_SUCCESS
        LocalApp.settle();
        // The toast is not an activity, so its text is found by walking its view with the local
        // texts helper.
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(settings.getString(R.string.parentalPinChangedToast)));
    }

    /** Turning the labelled payment PIN switch off asks the PIN screen to confirm; its cancel turns the switch on again. */
    @Test
    public void aCancelledPaymentPinChangePutsTheSwitchBack() {
        assertTrue(LocalApp.texts(settings).contains(settings.getString(R.string.paymentPinLabel)));
        SkySwitchGroup paymentPin = settings.findViewById(R.id.switch_payment_pin);
        LocalApp.tap(settings, R.id.switch_payment_pin);
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(TransactPinPageController.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(PinChangeState.Confirm, asked.intent.<TransactPinStateVO>getParcelableExtra("transactPinVO").getState());

        // Unlike the parental case, the PIN screen really runs here, so the result code it returns
        // is the one its own cancel sets.
        TransactPinPageController pin = app.open(TransactPinPageController.class, asked.intent);
        LocalApp.tap(pin, R.id.img_action_cancel);
        assertTrue(pin.isFinishing());
        // The settings only learn of the cancel once the screen's code is passed back to them.
        shadowOf(settings).receiveResult(asked.intent, shadowOf(pin).getResultCode(), null);
        LocalApp.settle();
        assertTrue(paymentPin.isChecked());
    }

    /** Turned off (with the PIN), the payment PIN stays off; turned on again, a new PIN is taken without the old one and kept. */
    @Test
    public void thePaymentPinTurnedOffStaysOffAndANewOneCanBeSet() {
        ((SkySwitchGroup) settings.findViewById(R.id.switch_payment_pin)).setChecked(false);
        setPin(settings, "4321");
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(settings.getString(R.string.paymentPinOffToast)));

        // A new page reads the PIN state again, so an unchecked switch here shows the off state
        // was kept rather than only drawn.
        SettingsPageController again = reopen();
        SkySwitchGroup paymentPin = again.findViewById(R.id.switch_payment_pin);
        assertFalse(paymentPin.isChecked());
        paymentPin.setChecked(true);
        // Turning the PIN on takes two entries, the new PIN and its repeat, and no current PIN.
        setPin(again, "1357", "1357");
        // The first page is used only to look up the string, since both pages share the same
        // resources.
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(settings.getString(R.string.paymentPinOnToast)));

        // kept on, with the new PIN as the current one
        SettingsPageController third = reopen();
        assertTrue(((SkySwitchGroup) third.findViewById(R.id.switch_payment_pin)).isChecked());
        LocalApp.tap(third, R.id.btn_change_transact_pin);
        // The change is started for result from the third page, so its intent is taken from that
        // page's shadow.
        TransactPinPageController change = app.open(TransactPinPageController.class, shadowOf(third).getNextStartedActivityForResult().intent);
        enter(change, "1357");
        TextView header = change.findViewById(R.id.txt_title);
        // The title switches to asking for a new PIN only after "1357" is accepted as the current
        // PIN, which shows the new PIN was saved.
        LocalApp.await(() -> settings.getString(R.string.enterNewPin).equals(header.getText().toString()), "the new PIN's check");
    }

    /** The PIN page the settings started: the PINs typed, its answer handed back to the settings. */
    private void setPin(SettingsPageController from, String... pins) {
        // Uses the next activity started for result from the given page, so the page must have
        // just started a PIN screen, or this fails.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        TransactPinPageController pin = app.open(TransactPinPageController.class, asked.intent);
        // PINs are entered in the order given. For example, ("1357", "1357") enters a new PIN and
        // then its repeat.
        for (String digits : pins) enter(pin, digits);
        // The screen finishes on its own once it accepts the last entry; the wait covers the work
        // it posts before that.
        LocalApp.await(pin::isFinishing, "the PIN's answer");
        assertEquals(163, shadowOf(pin).getResultCode()); // TransactPinPageController.RESULT_CODE_SUCCESS
        // The result is passed to the page that asked for it, and settle then lets that page
        // handle it.
        shadowOf(from).receiveResult(asked.intent, shadowOf(pin).getResultCode(), null);
        LocalApp.settle();
    }

    /** PIN management as the settings open it at its page, once it shows the PIN states. */
    private SettingsPageController reopen() {
        SettingsPageController page = app.open(SettingsPageController.class,
                NavigationController.getSettingsIntent(MainAppModule.mainAppContext(), ContentType.SettingsAccountPinManagement));
        // The page counts as ready once the adult PIN change button is shown, which the first test
        // relies on to find its views.
        LocalApp.await(() -> shown(page.findViewById(R.id.btn_change_adult_pin)), "the PIN states");
        return page;
    }

    private static void enter(TransactPinPageController page, String digits) {
        SkyPinEntryView pin = page.findViewById(R.id.view_pin_entry);
        // The reset and its posted work settle before the digits are set, so each entry starts
        // from the state the reset leaves.
        pin.reset();
        LocalApp.settle();
        pin.setPin(digits);
        LocalApp.settle();
    }

    private static boolean shown(View view) {
        // A missing view counts as not shown instead of throwing, which lets the reopen wait run
        // before the layout exists.
        return view != null && view.isShown();
    }

    /**
     * Collects the text of every TextView in the tree, the given view included, in depth-first
     * order with each parent before its children.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Recursion reaches nested groups at any depth, so texts inside wrapped layouts are
            // found as well.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
