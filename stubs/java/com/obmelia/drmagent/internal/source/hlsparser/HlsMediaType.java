// Stand-in for the DRM agent library's HlsMediaType, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.source.hlsparser;

public enum HlsMediaType {
    VIDEO,
    AUDIO,
    SUBTITLES
}
