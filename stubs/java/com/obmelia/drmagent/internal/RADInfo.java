// Stand-in for the DRM agent library's RADInfo, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal;

import java.util.Date;

/** Filled in by the native layer at initialisation. */
public final class RADInfo {
    public long generationDate = -1;
    public long expirationDate = -1;
    public int type = -1;

    public Date getGenerationDate() {
        return new Date(generationDate);
    }

    public Date getExpirationDate() {
        return new Date(expirationDate);
    }
}
