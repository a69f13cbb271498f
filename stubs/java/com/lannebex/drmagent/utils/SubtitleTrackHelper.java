// Stand-in for the DRM agent library's SubtitleTrackHelper, which the tree lacks; written from its callers.
package com.lannebex.drmagent.utils;

import com.lannebex.drmagent.DRMContent;

public final class SubtitleTrackHelper {
    public static boolean isSame(DRMContent.SubtitleTrack a, DRMContent.SubtitleTrack b) {
        return a == b || (a != null && b != null && String.valueOf(a).equals(String.valueOf(b)));
    }
}
