// Stand-in for the DRM agent library's Mp4ManifestSource, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.source.mp4;

import com.obmelia.drmagent.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.internal.source.SourceManifest;

public final class Mp4ManifestSource extends SourceManifest {
    public Mp4ManifestSource(MP4Manifest manifest) {
    }
}
