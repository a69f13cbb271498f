/*
 * Receives offer events: OffersView reports the offer chosen in a group when its submit button is
 * pressed with a network connection, and onOfferUpdated carries a refreshed asset, its preferred
 * offer and optional user options.
 */
package com.welravel.skystore.core.view.widget;

import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.support.arrow.optional.Optional;

public interface OfferSelectionListener {

	void onOfferCTAPressed(OfferModel offerModel);

	void onOfferUpdated(AssetDetailModel updatedAsset, OfferModel preferedOffer, Optional<UserOptionsContent> userOptions);

}
