// Stand-in for the DRM agent library's class, written from its callers in this tree: the server to send an entitlement
// challenge to and the challenge's bytes.
package com.lannebex.drmagent.entitlements;

public class EntitlementRequest {
    private final String mServerURL;
    private final byte[] mEntitlementRequestData;

    public EntitlementRequest(final String serverURL, final byte[] entitlementRequestData) {
        mServerURL = serverURL;
        mEntitlementRequestData = entitlementRequestData;
    }

    public String getServerURL() {
        return mServerURL;
    }

    public byte[] getEntitlementRequestData() {
        return mEntitlementRequestData;
    }
}
