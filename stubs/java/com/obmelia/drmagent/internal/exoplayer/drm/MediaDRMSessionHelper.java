// Stand-in for the DRM agent library's MediaDRMSessionHelper, whose own file waits in src/pending (it runs on a modified ExoPlayer 2 that no registry serves); written from its callers.
package com.obmelia.drmagent.internal.exoplayer.drm;

import android.media.MediaDrm;

import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMScheme;

import java.util.UUID;

public final class MediaDRMSessionHelper {
    /** Whether the platform's MediaDrm serves the scheme. */
    public static boolean isHardwareDRMSupported(DRMScheme scheme) {
        final UUID uuid = scheme == DRMScheme.PLAYREADY ? UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95")
                : scheme == DRMScheme.WIDEVINE ? UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed") : null;
        if (uuid == null) throw new DRMAgentException("Unhandled DRM: " + scheme, DRMError.NOT_SUPPORTED);
        return MediaDrm.isCryptoSchemeSupported(uuid);
    }
}
