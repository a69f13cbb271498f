package com.welravel.skystore.presentation.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.support.arrow.checks.Preconditions;

/**
 * This is a PageController that handles changes related to 'Select contract' screens.
 * It should be started for result containing following extras:
 * - <code>paymentOptionsParameter</code>: PaymentOptionsContent containing details about user's contract(s)
 * When finished, if the user select any of the given contracts, RESULT_OK will be set with extra:
 * - <code>selectedOption</code>: PaymentOption
 * If the user cancelled the operation, RESULT_CANCELLED is set.
 */
public class ContractSelectionPageController extends PageController<ContractSelectionPage> {

    public static final String PARAM_PAYMENT_OPTIONS = "paymentOptionsParameter";
    public static final String RESULT_SELECTED_OPTION = "selectedOption";

    public static Intent getNavigationIntent(Context context, PaymentOptionsContent paymentOptions) {
        Preconditions.checkNotNull(paymentOptions);
        // The options travel as a Parcelable extra, read back under the same key in
        // onDisplayInitialScreen.
        return new Intent(context, ContractSelectionPageController.class).putExtra(PARAM_PAYMENT_OPTIONS, paymentOptions);
    }

    public ContractSelectionPageController(NavigationController navigationController, ContractSelectionPage contractSelectionPage) {
        super(navigationController, contractSelectionPage, com.welravel.skystore.presentation.common.controller.Module.platformProxy());
    }

    public ContractSelectionPageController() {
        this(NavigationController.getInstance(), Module.contractSelectionPage());
    }

    @Override
    protected void onDisplayInitialScreen() {
        // Nothing is displayed when the extra is missing, has a null list or has no options.
        PaymentOptionsContent paymentOptions = getIntent().getParcelableExtra(PARAM_PAYMENT_OPTIONS);
        if (paymentOptions != null && paymentOptions.getPaymentOptions() != null && !paymentOptions.getPaymentOptions().isEmpty()) {
            getPage().displayContractSelectionScreen(getPageController(), paymentOptions);
        }
    }

    @Override
    protected void onSetupCTADispatcher() {
        // Continue ends with RESULT_OK and the chosen option. Close and cancel finish without
        // setting a result, which Android reports as RESULT_CANCELED.
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(new CTAHandler() {
            @Override
            public void onOptionSelectionChanged(PaymentOption option) {
                finishWithResult(option);
            }

            @Override
            public void onClose() {
                finish();
            }
        }));
    }

    /**
     * The option is stored under RESULT_SELECTED_OPTION, the key documented for callers.
     */
    private void finishWithResult(PaymentOption option) {
        Intent result = new Intent();
        result.putExtra(RESULT_SELECTED_OPTION, option);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
