// Stand-in for the DRM agent library's class, written from its callers in this tree: the server's answer to an
// entitlement challenge; null until a delegate sets it.
package com.lannebex.drmagent.entitlements;

public class EntitlementResponse {
    private byte[] mEntitlementResponseData;

    public byte[] getEntitlementResponseData() {
        return mEntitlementResponseData;
    }

    public void setEntitlementResponseData(final byte[] entitlementResponseData) {
        mEntitlementResponseData = entitlementResponseData;
    }
}
