package com.welravel.skystore.services.platform.user.entitlement;

import com.welravel.skystore.models.user.entitlement.EntitlementAssetsDto;
import com.welravel.skystore.services.SyncTransaction;

/**
 * Represents a synchronous GET of the user's entitlement assets details. Turns the asynchronous callbacks
 * of the underlying {@link GetEntitlementsAssets} into synchronous calls.
 */
public class GetEntitlementsAssetsSync extends SyncTransaction.Adapter<EntitlementAssetsDto> {

    /**
     * Only a GetEntitlementsAssets is accepted, which is what makes the casts in the setters below
     * hold.
     */
    public GetEntitlementsAssetsSync(GetEntitlementsAssets transaction) {
        super(transaction);
    }

    /**
     * This changes the wrapped transaction, so it applies to every later synchronous call until it
     * is set again.
     */
    public void setEndpoint(String endpoint) {
        ((GetEntitlementsAssets) getTransaction()).setEndpoint(endpoint);
    }

    public void setUseCache(boolean useCache) {
        ((GetEntitlementsAssets) getTransaction()).setUseCache(useCache);
    }

}
