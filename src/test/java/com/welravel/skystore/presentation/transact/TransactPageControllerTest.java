package com.welravel.skystore.presentation.transact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsSingletaskActivity;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.SkyPinEntryView;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.presentation.address.DeliveryAddressPageController;
import com.welravel.skystore.presentation.contract.ContractSelectionPageController;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.TransactPin.TransactPinPageController;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Buying a title as its details page starts the purchase (its buy button, the offer's payment
 * options and the device status, then the purchase page's order summary, whose change-contract link
 * opens the contract page; the summary is shown again with the contract chosen there, and pays
 * through it), for a signed-in user with two Sky contracts,
 * against the server, whose purchase endpoint answers unpaid. A title's Rent button opens the
 * rental's summary; a disc's purchase asks for the delivery address first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class TransactPageControllerTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
        shadowOf(AccountManager.get(app.application)).addAccount(
                new Account("viewer@local", app.application.getString(com.welravel.skystore.app.R.string.account_type)));
    }

    @After
    public void stop() {
        app.close();
    }

    /** Presses the offer button with this word on the title's details page; answers the purchase page it opens. */
    private TransactPageController press(String assetId, String word) {
        ProgrammeDetailsActivity pdp = app.open(ProgrammeDetailsSingletaskActivity.class, NavigationController.getProgrammeDetailsIntent(
                MainAppModule.mainAppContext(), app.base() + "/api/assets/" + assetId, null, null, null, null,
                ActionBarState.PDP, AssetType.Programme, CatalogSectionType.Movies));
        View offer = LocalApp.await(() -> {
            for (View v : pdp.getWindow().getDecorView().getTouchables()) {
                if (v.getId() == R.id.offer_submit && v.isShown() && word.equals(((TextView) v).getText().toString())) return v;
            }
            return null;
        }, "the " + word + " button");
        offer.performClick();
        return app.open(TransactPageController.class, LocalApp.await(() -> shadowOf(pdp).getNextStartedActivity(), "the purchase page"));
    }

    @Test
    public void theRentButtonOpensTheOrderSummaryOfTheRental() {
        TransactPageController page = press("m-1006", "Rent");
        LocalApp.shown(page, R.id.standard_rent_order, "the rental's order summary");
        List<String> shown = LocalApp.texts(page);
        assertTrue(shown.toString(), shown.containsAll(List.of("Copper Sky: Dust", "Rent", "£1.99")));
    }

    @Test
    public void whileCastingTheOrderSummarysCastButtonStandsAtTheEndOfItsBarClearOfBack() {
        app.start(); // the start sets casting up
        shadowOf(app.application).clearNextStartedActivities();
        TransactPageController page = press("m-1006", "Rent");
        Rect back = new Rect();
        Rect cast = new Rect();
        LocalApp.shown(page, R.id.toolbar_img_action_back, "Back").getGlobalVisibleRect(back);
        LocalApp.castButton(page).getGlobalVisibleRect(cast);
        assertTrue(back + " " + cast, cast.left > back.right && cast.right > page.getWindow().getDecorView().getWidth() / 2);
    }

    @Test
    public void aDiscIsBoughtThroughTheDeliveryAddressPages() {
        TransactPageController page = press("m-1007", "Buy");
        // no delivery address yet: add one, found by its post code
        LocalApp.tap(page, R.id.add_address_button);
        Intent choice = shadowOf(page).getNextStartedActivity();
        DeliveryAddressPageController addresses = app.open(DeliveryAddressPageController.class, choice);
        LocalApp.tap(addresses, R.id.btn_address_uk);
        LocalApp.settle();
        ((EditText) addresses.findViewById(R.id.edit_postcode)).setText("BS20 7AA");
        LocalApp.tap(addresses, R.id.btn_find_address);
        ListView found = LocalApp.await(() -> addresses.findViewById(R.id.list_address), "the addresses found");
        LocalApp.settle();
        LocalApp.tap(addresses, found.getChildAt(1), "2 Harbour Road");
        LocalApp.settle();
        LocalApp.tap(addresses, R.id.btn_select);
        shadowOf(page).receiveResult(choice, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        LocalApp.shown(page, R.id.standard_buy_order, "the order summary with the address");
        List<String> shown = LocalApp.texts(page);
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith("2, Harbour Road, ")));
    }

    @Test
    public void aPurchaseTheServerRefusesEndsInThePaymentErrorDialog() {
        TransactPageController page = orderSummary();

        // the user pays through the first of two Sky contracts: change to the other one on the contract page
        LocalApp.shown(page, R.id.confirmation_contract_box_change_contract, "the change-contract link").performClick();
        Intent choice = shadowOf(page).getNextStartedActivity();
        ContractSelectionPageController contracts = app.open(ContractSelectionPageController.class, choice);
        ListView list = contracts.findViewById(R.id.list_address);
        View other = list.getChildAt(1); // tapped as a finger taps the row
        long now = SystemClock.uptimeMillis();
        float x = other.getWidth() / 2f, y = other.getTop() + other.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        LocalApp.settle();
        contracts.findViewById(R.id.continueButton).performClick();
        shadowOf(page).receiveResult(choice, shadowOf(contracts).getResultCode(), shadowOf(contracts).getResultIntent());
        LocalApp.shown(page, R.id.standard_buy_order, "the order summary again");
        assertTrue(LocalApp.texts(page).toString(), LocalApp.texts(page).contains("Holiday flat, 4 Quay Street, Whitby"));

        // the payment PIN is asked first: a wrong one tells the tries left, the right one pays
        Intent asked = pay(page);
        TransactPinPageController pin = app.open(TransactPinPageController.class, asked);
        assertEquals("Incorrect PIN. You have 2 attempts left.", enter(pin, "0000"));
        enter(pin, "4321");
        LocalApp.await(pin::isFinishing, "the PIN's check");
        shadowOf(page).receiveResult(asked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        Intent refusal = LocalApp.await(() -> shadowOf(page).getNextStartedActivity(), "the payment error");
        assertTrue(page.isFinishing());
        List<String> shown = LocalApp.texts(app.open(SkyGenericDialogActivity.class, refusal));
        assertTrue(shown.toString(), shown.contains(page.getString(R.string.transactErrorHeader)));
        assertTrue(shown.toString(), shown.contains(page.getString(R.string.paymentError_paymentDeclined)));
        assertEquals(List.of("o-m-1002 K-200"), app.server.purchases()); // paid through the chosen contract
    }

    /** The last wrong payment PIN locks it: the PIN page closes on the locked dialog and nothing is bought. */
    @Test
    public void theThirdWrongPaymentPinShowsTheLockedDialog() {
        TransactPinPageController pin = app.open(TransactPinPageController.class, pay(orderSummary()));
        assertEquals("Incorrect PIN. You have 2 attempts left.", enter(pin, "1111"));
        assertEquals("Incorrect PIN. You have 1 attempts left.", enter(pin, "2222"));
        enter(pin, "3333");
        Intent locked = LocalApp.await(() -> shadowOf(pin).getNextStartedActivity(), "the locked dialog");
        assertTrue(pin.isFinishing());
        List<String> shown = LocalApp.texts(app.open(SkyGenericDialogActivity.class, locked));
        assertTrue(shown.toString(), shown.containsAll(List.of(pin.getString(R.string.transactPinBlockedTitle), pin.getString(R.string.transactPinBlockedMessage))));
        assertEquals(List.of(), app.server.purchases());
    }

    /** A payment PIN check that can't reach the server takes the progress down and ends in the loading error dialog. */
    @Test
    public void aPinCheckWithNoAnswerEndsInTheLoadingErrorDialog() {
        Intent asked = pay(orderSummary());
        asked.putExtra("validatePinUrl", "http://127.0.0.1:1/api/user/pin/transact/validate"); // nothing listens there
        TransactPinPageController pin = app.open(TransactPinPageController.class, asked);
        enter(pin, "4321");
        Intent error = LocalApp.await(() -> shadowOf(pin).getNextStartedActivity(), "the error dialog");
        assertTrue(pin.isFinishing());
        assertTrue(LocalApp.texts(app.open(SkyGenericDialogActivity.class, error)).contains(pin.getString(R.string.problemLoadingPageMessage)));
    }

    /** The confirmation page's events (its state, then an action) each name the bought title once, with its quantity and price. */
    @Test
    public void theConfirmationsEventsNameTheProductOnce() {
        AnalyticsModule.analytics().put(AnalyticDataKey.SECTION_0, "transact").put(AnalyticDataKey.SECTION_1, "checkout")
                .put(AnalyticDataKey.TITLE, "copper-sky").put(AnalyticDataKey.PRICE, "4.99").trackState();
        AnalyticsContext confirmation = AnalyticsModule.analytics().put(AnalyticDataKey.SECTION_0, "transact")
                .put(AnalyticDataKey.SECTION_1, "confirmation").put(AnalyticDataKey.PURCHASE_TYPE, "buy");
        confirmation.trackState();
        confirmation.trackAction();
        assertEquals(";copper-sky;1;4.99", confirmation.get(AnalyticDataKey.PRODUCTS));
    }

    /** The details page's buy button, then the purchase page once it shows its order summary. */
    private TransactPageController orderSummary() {
        TransactPageController page = press("m-1002", "Buy");
        LocalApp.shown(page, R.id.standard_buy_order, "the order summary");
        assertTrue(LocalApp.texts(page).toString(), LocalApp.texts(page).contains("Copper Sky"));
        return page;
    }

    /** The order summary's pay button: the payment PIN page it starts. */
    private static Intent pay(TransactPageController page) {
        LocalApp.shown(page, R.id.standard_buy_order, "the order summary").findViewById(R.id.transaction_payment_button).performClick();
        Intent asked = LocalApp.await(() -> shadowOf(page).getNextStartedActivity(), "the payment PIN page");
        assertEquals(TransactPinPageController.class.getName(), asked.getComponent().getClassName());
        return asked;
    }

    /** Types the PIN and presses OK (which hides the error line); answers the error line's text once the check has answered. */
    private static String enter(TransactPinPageController pin, String digits) {
        SkyPinEntryView entry = pin.findViewById(R.id.view_pin_entry);
        TextView error = pin.findViewById(R.id.txt_error);
        entry.reset();
        entry.setPin(digits);
        LocalApp.settle();
        pin.findViewById(R.id.btn_ok).performClick();
        LocalApp.await(() -> pin.isFinishing() || error.getVisibility() == View.VISIBLE, "the PIN's check");
        return error.getText().toString();
    }
}
