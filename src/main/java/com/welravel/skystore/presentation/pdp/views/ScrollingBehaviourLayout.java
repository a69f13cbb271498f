/*
 * Declares what a layout showing an asset and its offers must accept: an offer selection listener,
 * an action listener and a button holder controller through setters, and the asset, optional user
 * options, offer list and selected offer through setData.
 */
package com.welravel.skystore.presentation.pdp.views;

import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.view.widget.OfferSelectionListener;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.presentation.pdp.controllers.ButtonHolderController;
import com.welravel.skystore.presentation.pdp.listeners.OnDetailActionListener;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public interface ScrollingBehaviourLayout {
    void setOnOfferSelectionListener(OfferSelectionListener listener);

    /**
     * Both init methods are deprecated; the non-deprecated path supplies data through the setters
     * and setData.
     */
    @Deprecated
    void initPostPurchaseHeader(OfferModel offer, EntitlementStateVO entitlement,
                                OnDetailActionListener pauseActionListener, ButtonHolderController mButtonHolderController);

    @Deprecated
    void initOffer(OfferModel offer, OnDetailActionListener pauseActionListener,
                   OfferSelectionListener offerSelectionListener,
                   boolean enableScrollingBehaviour,
                   EntitlementStateVO entitlementStateVO);

    void setButtonHolderController(ButtonHolderController buttonHolderController);

    void setActionListener(OnDetailActionListener mActionListener);

    /**
     * userOptionsContent is an Optional, so implementations must handle its empty case;
     * selectedOffer is passed separately from the offers list.
     */
    void setData(AssetDetailModel assetDetailModel, Optional<UserOptionsContent> userOptionsContent, List<OfferModel> offers, OfferModel selectedOffer);
}
