// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

import com.lannebex.drmagent.entitlements.EntitlementDelegate;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class InstallEntitlementRequest {

    public enum InstallEntitlementRequestType {
        PR_INITIATOR,
        PR_JOIN_DOMAIN_RESPONSE,
        PR_LEAVE_DOMAIN_RESPONSE,
        PR_REVOCATION_DATA;

        public int getInternalOrdinal() {
            return ordinal();
        }
    }

    private final InstallEntitlementRequestType mType;
    private final byte[] mData;

    public InstallEntitlementRequest(final InstallEntitlementRequestType type, final byte[] data) {
        mType = type;
        mData = data;
    }

    public InstallEntitlementRequestType getDRMEntitlementType() {
        return mType;
    }

    public InputStream getInputStream() {
        return mData == null ? null : new ByteArrayInputStream(mData);
    }

    public String getCustomData() {
        return null;
    }

    public EntitlementDelegate getEntitlementDelegate() {
        return null;
    }
}
