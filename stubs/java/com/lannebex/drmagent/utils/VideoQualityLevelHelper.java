// Stand-in for the DRM agent library's VideoQualityLevelHelper, which the tree lacks; written from its callers.
package com.lannebex.drmagent.utils;

import com.lannebex.drmagent.DRMContent;

import java.util.ArrayList;
import java.util.List;

public final class VideoQualityLevelHelper {
    public static boolean isSameVideoQualityLevel(DRMContent.VideoQualityLevel a, DRMContent.VideoQualityLevel b) {
        return a.mBitRate == b.mBitRate && a.mWidth == b.mWidth && a.mHeight == b.mHeight;
    }

    public static List<DRMContent.VideoQualityLevel> removeDuplicatesIfExist(List<DRMContent.VideoQualityLevel> levels) {
        final List<DRMContent.VideoQualityLevel> unique = new ArrayList<>();
        for (DRMContent.VideoQualityLevel level : levels) {
            boolean seen = false;
            for (DRMContent.VideoQualityLevel kept : unique) seen |= isSameVideoQualityLevel(kept, level);
            if (!seen) unique.add(level);
        }
        return unique;
    }
}
