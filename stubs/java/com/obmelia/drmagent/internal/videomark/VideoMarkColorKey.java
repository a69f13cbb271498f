// Stand-in for the DRM agent library's VideoMarkColorKey, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.videomark;

public final class VideoMarkColorKey {
    public static Integer toKey(int r, int g, int b) {
        return (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
    }
}
