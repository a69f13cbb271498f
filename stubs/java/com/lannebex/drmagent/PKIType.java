// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

public enum PKIType {
    PLAYREADY_MODEL_CERTIFICATE,
    PLAYREADY_MODEL_PRIVATE_KEY;

    public int getInternalOrdinal() {
        return ordinal();
    }
}
