package com.welravel.skystore.presentation.contract;

import static com.welravel.skystore.core.module.model.ObjectMapperModule.objectMapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.presentation.LocalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The contract choice as the order summary's change-contract link opens it, for a customer paying
 * through one of two Sky contracts: the contracts are listed, the first one ticked, and the one
 * tapped is handed back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class ContractSelectionPageControllerTest {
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
    public void theTappedContractIsHandedBack() throws Exception {
        PaymentOptionsContent options = objectMapper().readValue("{\"preferredPaymentMode\":\"SkyDEPayment\","
                + "\"price\":{\"totalPrice\":\"3.49\"},\"links\":[],\"paymentOptions\":["
                + "{\"title\":\"Sky\",\"paymentMode\":\"SkyDEPayment\",\"account\":{\"title\":\"Home\",\"accountReference\":\"K-100\"},\"links\":[]},"
                + "{\"title\":\"Sky\",\"paymentMode\":\"SkyDEPayment\",\"account\":{\"title\":\"Holiday flat\",\"accountReference\":\"K-200\"},\"links\":[]}]}",
                PaymentOptionsContent.class);
        ContractSelectionPageController page = app.open(ContractSelectionPageController.class,
                NavigationController.getContractSelectionIntent(MainAppModule.mainAppContext(), options));
        assertTrue(LocalApp.texts(page).toString(), LocalApp.texts(page).contains("Holiday flat"));
        ListView contracts = page.findViewById(R.id.list_address);
        assertEquals(0, contracts.getCheckedItemPosition());

        contracts.performItemClick(contracts.getChildAt(1), 1, 1);
        page.findViewById(R.id.continueButton).performClick();
        LocalApp.settle();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        PaymentOption chosen = shadowOf(page).getResultIntent().getParcelableExtra(ContractSelectionPageController.RESULT_SELECTED_OPTION);
        assertEquals("K-200", chosen.getAccount().get().getAccountReference());
    }
}
