// Stand-in for the DRM agent library's AudioTrackHelper, which the tree lacks; written from its callers.
package com.lannebex.drmagent.utils;

import com.lannebex.drmagent.DRMContent;

public final class AudioTrackHelper {
    public static boolean isSame(DRMContent.AudioTrack a, DRMContent.AudioTrack b) {
        return a == b || (a != null && b != null && String.valueOf(a).equals(String.valueOf(b)));
    }
}
