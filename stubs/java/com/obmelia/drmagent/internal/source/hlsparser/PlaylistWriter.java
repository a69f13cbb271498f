// Stand-in for the DRM agent library's PlaylistWriter, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.source.hlsparser;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Writes an HLS master playlist: its version, media and one variant. */
public final class PlaylistWriter {
    private final StringBuilder text = new StringBuilder("#EXTM3U\n");

    public void open(URL url, int capacity) {
        text.ensureCapacity(capacity);
    }

    public void setVersion(int version) {
        text.append("#EXT-X-VERSION:").append(version).append('\n');
    }

    public void addMedia(HlsManifestParser media) {
        text.append(media.playlistEntry).append('\n');
    }

    public void writeVariant(HlsManifestParser variant) {
        text.append(variant.playlistEntry).append('\n').append(variant.getUri()).append('\n');
    }

    public byte[] toBytes() {
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
