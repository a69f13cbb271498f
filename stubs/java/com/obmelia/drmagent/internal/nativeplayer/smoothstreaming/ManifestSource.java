// Stand-in for the DRM agent library's ManifestSource, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.nativeplayer.smoothstreaming;

import com.obmelia.drmagent.internal.source.SourceManifest;

public final class ManifestSource extends SourceManifest {
    public ManifestSource(ManifestLoader loader) {
    }
}
