// Stand-in for the DRM agent library's Mp4FileSource, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.source.mp4;

import com.obmelia.drmagent.internal.source.SourceManifest;

public final class Mp4FileSource extends SourceManifest {
}
