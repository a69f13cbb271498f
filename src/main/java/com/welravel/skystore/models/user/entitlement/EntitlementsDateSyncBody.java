/*
 * Body extending ResponseDtoBase that holds an array of EntitlementDateItem entries; the
 * constructor stores the array and the getter returns that same reference.
 */
package com.welravel.skystore.models.user.entitlement;

import com.welravel.skystore.models.ResponseDtoBase;

public class EntitlementsDateSyncBody extends ResponseDtoBase{

    private final EntitlementDateItem[] syncEntitlementsDate;

    public EntitlementDateItem[] getSyncEntitlementsDate() {
        return syncEntitlementsDate;
    }

    public EntitlementsDateSyncBody(EntitlementDateItem[] syncEntitlementsDate) {
        this.syncEntitlementsDate = syncEntitlementsDate;
    }
}
