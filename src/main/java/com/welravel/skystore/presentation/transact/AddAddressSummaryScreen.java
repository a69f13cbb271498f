/*
 * Shows the summary step of the transact journey before a delivery address exists. It sets up a
 * transparent toolbar whose back action goes to the shared CTA dispatcher. It fills a summary line
 * naming the offer's physical fulfilment and forwards taps on the add-address button, with the
 * stored addresses and offer, to that dispatcher. The asset details, addresses and offer are
 * written to a Bundle in saveScreenState and read back by the private Bundle constructor that
 * CREATOR calls, so both sides must use the same keys.
 */
package com.welravel.skystore.presentation.transact;

import android.os.Bundle;
import android.view.View;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.view.widget.SkyTextView;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

class AddAddressSummaryScreen extends TransactScreenBase {

    /**
     * Bundle keys shared by saveScreenState and the Bundle constructor; renaming one side alone
     * would make restored screens read null.
     */
    private static final String ASSET_DETAILS_KEY = "AddAddressSummaryScreen.AssetDetails";
    private static final String USER_ADDRESSES_KEY = "AddAddressSummaryScreen.UserAddresses";
    private static final String SELECTED_OFFER = "AddAddressSummaryScreen.SelectedOffer";

    /**
     * Name formatted into the summary text when the offer has no physical fulfilment or its
     * fulfilment has no title.
     */
    private static final String DVD = "DVD";

    private final UserAddressesContent userAddressesInfo;
    private final OfferModel selectedOffer;

    /**
     * Restores a screen from a saved Bundle through the private constructor below.
     */
    public static final ScreenController.Creator<AddAddressSummaryScreen> CREATOR = state -> new AddAddressSummaryScreen(state);

    /**
     * Asset details go to the base class, which exposes them as assetDetails for saving state.
     */
    public AddAddressSummaryScreen(AssetDetailModel assetDetailModel, UserAddressesContent userAddressesInfo, OfferModel selectedOffer) {
        super(assetDetailModel);
        this.userAddressesInfo = userAddressesInfo;
        this.selectedOffer = selectedOffer;
    }

    @Override
    protected int getScreenLayoutId() {
        return R.layout.add_address_summary_screen;
    }

    @Override
    public void onShow(PageController pageController) {
        super.onShow(pageController);
        initializeToolbar(pageController);
        // Runs on every show, so the text always reflects the current selectedOffer.
        populatePhysicalFulfilmentAddressText(pageController);

        // The listener passes the fields held by this screen, whether they came from the public
        // constructor or from a restored Bundle.
        pageController.findViewById(R.id.add_address_button).setOnClickListener(view -> {
            ctaDispatcher.fireOnAddDeliveryAddress(userAddressesInfo, selectedOffer);
        });
    }

    /**
     * Starts with the fallback text and replaces it only when both checks pass; the &&
     * short-circuits, so getPhysicalFulfilment().get() is reached only after
     * hasPhysicalFulfilment() is true. Both branches use the same format string, so an offer whose
     * fulfilment has no title shows the same text as one with no fulfilment at all.
     */
    private void populatePhysicalFulfilmentAddressText(PageController pageController) {
        String deliveryAddressText = pageController.getResources().getString(R.string.transactJourneySummaryWithoutAddress, DVD);
        if (selectedOffer.hasPhysicalFulfilment() && selectedOffer.getPhysicalFulfilment().get().getTitle().isPresent()) {
            deliveryAddressText = pageController.getResources().getString(R.string.transactJourneySummaryWithoutAddress, selectedOffer.getPhysicalFulfilment().get().getTitle().get());
        }
        SkyTextView noAddressSummaryText = (SkyTextView) pageController.findViewById(R.id.summary_no_address_text);
        noAddressSummaryText.setText(deliveryAddressText);
    }

    @Override
    public void saveScreenState(Bundle screenState) {
        screenState.putParcelable(ASSET_DETAILS_KEY, assetDetails);
        screenState.putParcelable(USER_ADDRESSES_KEY, userAddressesInfo);
        screenState.putParcelable(SELECTED_OFFER, selectedOffer);
    }

    /**
     * The superclass call must come first, so the asset details are read before the two fields.
     */
    private AddAddressSummaryScreen(Bundle screenState) {
        super(screenState.getParcelable(ASSET_DETAILS_KEY));
        this.userAddressesInfo = screenState.getParcelable(USER_ADDRESSES_KEY);
        this.selectedOffer = screenState.getParcelable(SELECTED_OFFER);
    }

    /**
     * The toolbar lives inside the included layout, so it is looked up through that view; the
     * include's background is cleared to transparent.
     */
    private void initializeToolbar(PageController pageController) {

        View toolbarInclude = pageController.findViewById(R.id.toolbar_include);
        Toolbar toolbar = (Toolbar) toolbarInclude.findViewById(R.id.toolbar);
        toolbarInclude.setBackgroundColor(pageController.getResources().getColor(android.R.color.transparent));
        toolbar.setupAddAddressSummaryToolbar();
        toolbar.setToolbarClickListener((toolbarActionItem) -> {
            // Only BACK is handled; any other toolbar item falls through the switch and does
            // nothing.
            switch(toolbarActionItem){
                case BACK:
                    // alternative back page code
                    ctaDispatcher.fireOnNavigateBack(this, 57);
                    break;
            }
        });
    }

}
