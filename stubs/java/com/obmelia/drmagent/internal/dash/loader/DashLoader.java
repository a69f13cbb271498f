// Stand-in for the DRM agent library's DashLoader, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.dash.loader;

import com.obmelia.drmagent.internal.DRMContentImpl;
import com.obmelia.drmagent.internal.source.SourceManifest;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMScheme;

import java.net.URL;
import java.util.Collections;
import java.util.List;

/** The agent's DASH manifest loader, which runs on its ExoPlayer; DASH content is not opened here. */
public final class DashLoader {
    public static DashLoader load(URL url, boolean includeNonPlayReadyHeaders, DRMScheme scheme) {
        throw new DRMAgentException("DASH content is not supported", DRMError.NOT_SUPPORTED);
    }

    public static byte[] loadDRMHeader(URL url, boolean includeNonPlayReadyHeaders, DRMScheme scheme) {
        throw new DRMAgentException("DASH content is not supported", DRMError.NOT_SUPPORTED);
    }

    public static SourceManifest createSource(DRMContentImpl content, DashLoader loader) {
        throw new DRMAgentException("DASH content is not supported", DRMError.NOT_SUPPORTED);
    }

    public List<DRMScheme> getDRMSchemes() {
        return Collections.emptyList();
    }
}
