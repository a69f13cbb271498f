// Stand-in for the DRM agent library's ManifestLoader, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.nativeplayer.smoothstreaming;

import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;

import java.net.URL;

/** The Smooth Streaming manifest loader, which parses natively; it opens nothing here. */
public final class ManifestLoader {
    public static ManifestLoader load(URL url, Boolean includeNonPlayReadyHeaders) {
        throw new DRMAgentException("Smooth Streaming content is not supported", DRMError.NOT_SUPPORTED);
    }

    public boolean isProtected() {
        return false;
    }

    public byte[] getDRMHeader() {
        return null;
    }
}
