// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

public class InstallEntitlementResponse {

    /** No constant is named by a caller; values come from valueOf on a native string. */
    public enum InstallEntitlementResponseType {
    }

    private InstallEntitlementResponseType mType;
    private byte[] mBuffer;

    public void setInstallEntitlementResponseBuffer(final byte[] buffer) {
        mBuffer = buffer;
    }

    public InstallEntitlementResponse() {
    }

    public void setInstallEntitlementResponseType(final InstallEntitlementResponseType type) {
        mType = type;
    }

    public InstallEntitlementResponseType getInstallEntitlementResponseType() {
        return mType;
    }
}
