package com.welravel.skystore.presentation.transact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsSingletaskActivity;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.presentation.contract.ContractSelectionPageController;
import com.welravel.skystore.presentation.LocalApp;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Buying a title as its details page starts the purchase (its buy button, the offer's payment
 * options and the device status, then the purchase page's order summary, shown again with the option
 * the contract page hands back), for a signed-in user,
 * against the server, whose purchase endpoint answers unpaid.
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

    @Test
    public void aPurchaseTheServerRefusesEndsInThePaymentErrorDialog() {
        ProgrammeDetailsActivity pdp = app.open(ProgrammeDetailsSingletaskActivity.class, NavigationController.getProgrammeDetailsIntent(
                MainAppModule.mainAppContext(), app.base() + "/api/assets/m-1002", null, null, null, null,
                ActionBarState.PDP, AssetType.Programme, CatalogSectionType.Movies));
        View buy = LocalApp.await(() -> {
            View button = pdp.findViewById(R.id.offer_submit);
            return button != null && button.isShown() ? button : null;
        }, "the buy button");
        buy.performClick();

        TransactPageController page = app.open(TransactPageController.class,
                LocalApp.await(() -> shadowOf(pdp).getNextStartedActivity(), "the purchase page"));
        View order = LocalApp.await(() -> {
            View summary = page.findViewById(R.id.standard_buy_order);
            return summary != null && summary.isShown() ? summary : null;
        }, "the order summary");
        assertTrue(LocalApp.texts(page).toString(), LocalApp.texts(page).contains("Copper Sky"));

        // the contract page hands back the chosen option alone (the server's user pays by card, with
        // no Sky contracts to choose among): the summary is shown again with it
        PaymentOptionsContent options = page.getIntent().getParcelableExtra("availablePaymentOptionsParameter");
        page.onActivityResult(RequestCodes.CHANGE_CONTRACT_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(ContractSelectionPageController.RESULT_SELECTED_OPTION, options.getPreferred()));
        order = LocalApp.await(() -> {
            View summary = page.findViewById(R.id.standard_buy_order);
            return summary != null && summary.isShown() ? summary : null;
        }, "the order summary again");
        order.findViewById(R.id.transaction_payment_button).performClick();

        Intent refusal = LocalApp.await(() -> shadowOf(page).getNextStartedActivity(), "the payment error");
        assertTrue(page.isFinishing());
        List<String> shown = LocalApp.texts(app.open(SkyGenericDialogActivity.class, refusal));
        assertTrue(shown.toString(), shown.contains(page.getString(R.string.transactErrorHeader)));
        assertTrue(shown.toString(), shown.contains(page.getString(R.string.paymentError_paymentDeclined)));
    }
}
