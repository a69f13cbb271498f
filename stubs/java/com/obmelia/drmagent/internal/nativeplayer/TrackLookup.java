// Stand-in for the DRM agent library's TrackLookup, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.nativeplayer;

import android.content.Context;

import com.obmelia.drmagent.internal.DRMContentImpl;
import com.obmelia.drmagent.internal.exoplayer.ExoplayerMediaPlayer;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;

import java.util.List;

public final class TrackLookup {
    /** The agent's own ExoPlayer, which is not rebuilt here. */
    public static ExoplayerMediaPlayer createMediaPlayer(Context context, DRMContentImpl content) {
        throw new DRMAgentException("The agent's ExoPlayer is not available", DRMError.NOT_SUPPORTED);
    }

    /** True when every level has no picture (audio only). */
    public static boolean containsAudioOnly(List<DRMContent.VideoQualityLevel> levels) {
        for (DRMContent.VideoQualityLevel level : levels) {
            if (level.mWidth > 0 || level.mHeight > 0) return false;
        }
        return !levels.isEmpty();
    }
}
