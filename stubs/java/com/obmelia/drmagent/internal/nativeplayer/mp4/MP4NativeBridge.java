// Stand-in for the DRM agent library's MP4NativeBridge, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.nativeplayer.mp4;

import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMContentFormat;
import com.lannebex.drmagent.DRMError;

import java.net.URI;

/** The native MP4 (PIFF/CFF) parser, part of the device's DRM; it opens nothing here. */
public final class MP4NativeBridge {
    public static int mode;
    public static boolean flag;

    public static MP4Manifest createManifest(URI uri, DRMContentFormat format, boolean cacheEnabled, boolean includeNonPlayReadyHeaders) {
        throw new DRMAgentException("PIFF/CFF content is not supported", DRMError.NOT_SUPPORTED);
    }
}
