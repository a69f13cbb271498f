// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

import java.util.Date;

public interface DRMRights {

    enum DRMRightsType {
        UNKNOWN,
        NO_RIGHTS,
        VALID,
        RIGHTS_IN_FUTURE,
        EXPIRED,
        UNTRUSTED_TIME,
        RIGHTS_ON_DEMAND
    }

    DRMRightsType getDRMRightsType();

    Date getStartDate();

    Date getEndDate();

    boolean isExpiresOnFirstUse();

    long getIntervalSeconds();
}
