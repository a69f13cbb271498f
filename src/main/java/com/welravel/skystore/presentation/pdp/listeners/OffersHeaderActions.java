/*
 * Sets up a product page offers header, either for choosing a purchase offer or for the state
 * after purchase.
 */
package com.welravel.skystore.presentation.pdp.listeners;

import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.view.widget.OfferSelectionListener;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.presentation.pdp.controllers.ButtonHolderController;

public interface OffersHeaderActions {
    /**
     * Sets up the header for one offer, with the action and selection listeners it reports to, a
     * price display flag and the entitlement state.
     */
    void initOffer(OfferModel offerModel, OnDetailActionListener actionListener, OfferSelectionListener selectionListener, boolean useExtendedPrices, EntitlementStateVO entitlementStateVO);

    /**
     * After-purchase form, which takes a ButtonHolderController instead of a selection listener
     * and the price flag.
     */
    void initPostPurchaseHeader(OfferModel offerModel, EntitlementStateVO entitlementStateVO, OnDetailActionListener actionListener, ButtonHolderController buttonHolderControllerModel);
}
