/*
 * Drives the contract selection screen. On show it inflates the layout and wires both the action
 * bar close item and the cancel button to fireOnClose. It then lists the options for one payment
 * mode with the first row checked, and continue passes the checked option to
 * fireOnOptionSelectionChanged. The options are saved to a Bundle so that CREATOR can rebuild the
 * screen.
 */
package com.welravel.skystore.presentation.contract;

import android.os.Bundle;
import android.widget.ListView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.models.user.details.PaymentMode;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.checks.Preconditions;

/**
 * Screen controller for 'Select contract' screen
 */
class ContractSelectionScreen extends ScreenController<CTAHandler.Dispatcher> {

    private static final String PAYMENT_OPTIONS_KEY = "ContractSelectionScreen.PaymentOptions";

    /**
     * Rebuilds the screen from the state that saveScreenState wrote.
     */
    public static final Creator<ContractSelectionScreen> CREATOR = new Creator<ContractSelectionScreen>() {
        @Override
        public ContractSelectionScreen create(Bundle savedState) {
            return new ContractSelectionScreen(savedState);
        }
    };

    private final PaymentOptionsContent paymentOptions;

    ContractSelectionScreen(PaymentOptionsContent paymentOptions) {
        Preconditions.checkNotNull(paymentOptions);
        this.paymentOptions = paymentOptions;
    }

    @Override
    public void onShow(PageController controller) {
        controller.setContentView(R.layout.contract_selection_screen);

        SkyActionBar actionBar = (SkyActionBar) controller.findViewById(R.id.action_bar);
        // The action bar may be missing from the layout, and then only the cancel button closes
        // the screen.
        if (actionBar != null) {
            actionBar.setActionBarState(ActionBarState.CONTRACT, "");
            actionBar.setOnSkyActionItemClickListener(actionItem -> {
                if (actionItem == SkyActionBar.ActionItem.CLOSE) {
                    ctaDispatcher.fireOnClose();
                }
            });
        }

        ListView addresses = (ListView) controller.findViewById(R.id.list_address);
        // Only options of this payment mode are listed, so the list can be shorter than the full
        // content.
        ContractSelectionAdapter adapter = new ContractSelectionAdapter(controller, paymentOptions.getPaymentOptionsForPaymentMode(PaymentMode.SkyDEPayment));
        addresses.setAdapter(adapter);
        // A row click only redraws the rows, so each checkbox picks up the list's new checked
        // item.
        addresses.setOnItemClickListener((parent, view, position, id) -> ((ContractSelectionAdapter)parent.getAdapter()).notifyDataSetChanged());
        // Preselects the first row. The continue handler still checks the position against the
        // item count.
        addresses.setItemChecked(0, true);

        controller.findViewById(R.id.continueButton).setOnClickListener(v -> {
            int checkedPosition = addresses.getCheckedItemPosition();
            // A negative position (nothing checked) or one past the item count makes continue do
            // nothing.
            if (checkedPosition < 0 || checkedPosition >= addresses.getAdapter().getCount()) {
                return;
            }
            PaymentOption selectedOption = (PaymentOption) addresses.getAdapter().getItem(checkedPosition);
            ctaDispatcher.fireOnOptionSelectionChanged(selectedOption);
        });

        controller.findViewById(R.id.cancelButton).setOnClickListener(v -> ctaDispatcher.fireOnClose());
    }

    @Override
    public void saveScreenState(Bundle savedState) {
        savedState.putParcelable(PAYMENT_OPTIONS_KEY, paymentOptions);
    }

    /**
     * Only CREATOR calls this. It reads back the options saved under PAYMENT_OPTIONS_KEY without
     * the null check the other constructor makes.
     */
    private ContractSelectionScreen(Bundle savedState) {
        paymentOptions = savedState.getParcelable(PAYMENT_OPTIONS_KEY);
    }
}
