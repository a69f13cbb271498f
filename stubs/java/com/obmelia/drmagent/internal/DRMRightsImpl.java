// Stand-in for the DRM agent library's DRMRightsImpl, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.DRMRights;

import java.util.Date;

public final class DRMRightsImpl implements DRMRights {
    private final DRMRightsType type;
    private final Date start;
    private final Date end;
    private final boolean expiresOnFirstUse;
    private final long intervalSeconds;

    public DRMRightsImpl(DRMRightsType type) {
        this(type, null, null, false, 0);
    }

    public DRMRightsImpl(DRMRightsType type, Date start, Date end, boolean expiresOnFirstUse, long intervalSeconds) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.expiresOnFirstUse = expiresOnFirstUse;
        this.intervalSeconds = intervalSeconds;
    }

    public DRMRightsType getDRMRightsType() {
        return type;
    }

    public Date getStartDate() {
        return start;
    }

    public Date getEndDate() {
        return end;
    }

    public boolean isExpiresOnFirstUse() {
        return expiresOnFirstUse;
    }

    public long getIntervalSeconds() {
        return intervalSeconds;
    }
}
