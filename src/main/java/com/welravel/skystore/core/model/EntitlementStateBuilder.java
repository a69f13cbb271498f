/*
 * Contract for turning an entitlement, an optional local download and optional purchase and rental
 * offers into an EntitlementStateVO, plus a separate entry point for a box-set item named by asset
 * id.
 */
package com.welravel.skystore.core.model;

import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.models.catalog.OfferModel;

public interface EntitlementStateBuilder {
    EntitlementStateVO getState(EntitlementVO entitlementVO, OfferModel purchaseOffer, OfferModel rentalOffer);
    EntitlementStateVO getState(DrmDownload download, EntitlementVO entitlementVO, OfferModel purchaseOffer, OfferModel rentalOffer);
    EntitlementStateVO getBoxsetItemState(EntitlementVO boxsetItemEntitlement, String boxsetItemAssetId);
}
