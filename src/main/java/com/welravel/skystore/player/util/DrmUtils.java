/*
 * Picks the video quality level with the highest mBitRate from a DRM content's list of levels.
 */
package com.welravel.skystore.player.util;

import com.lannebex.drmagent.DRMContent;

import java.util.Collections;

public class DrmUtils {
    public static DRMContent.VideoQualityLevel getHighestQualityLevel(DRMContent content) {
        // An empty level list makes Collections.max throw NoSuchElementException.
        return Collections.max(content.getVideoQualityLevels(),
                (key1, key2) -> Integer.valueOf(key1.mBitRate).compareTo(Integer.valueOf(key2.mBitRate)));
    }
}
