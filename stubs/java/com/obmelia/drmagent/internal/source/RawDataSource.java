// Stand-in for the DRM agent library's RawDataSource, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.source;

public final class RawDataSource extends SourceManifest {
}
