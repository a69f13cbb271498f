/*
 * Callbacks from product details to the screen that handles them, covering franchise opening,
 * sign-in, send to set-top box, playback, button visibility, scrolling to the top and offer
 * anchoring.
 */
package com.welravel.skystore.presentation.pdp.listeners;

import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public interface OnDetailActionListener {

    void onOpenFranchise(String franchiseTitle);

    void onSignInRequested();

    void onSendToStbRequested();

    void onPlayRequested(AssetPlayable assetPlayable);

    void onUpdateButtonsRequested(boolean show);

    void onScrollTop();
    /**
     * Receives the asset, the user's options if present, the purchase offers and the selected
     * offer, so the receiver can anchor the offers area.
     */
    void setOfferAnchoring(AssetDetailModel assetDetailModel, Optional<UserOptionsContent> optionalUserOptions, List<OfferModel> purchaseOffers, OfferModel selectedOffer);

}
