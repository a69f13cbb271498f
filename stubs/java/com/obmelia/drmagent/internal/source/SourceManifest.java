// Stand-in for the DRM agent library's SourceManifest, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.source;

import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.MediaManifest;

import java.util.ArrayList;
import java.util.List;

/** A content's manifest as the agent reads it: its tracks and quality levels. */
public abstract class SourceManifest implements MediaManifest {
    public List<DRMContent.AudioTrack> getAudioTracks() {
        return new ArrayList<>();
    }

    public List<DRMContent.SubtitleTrack> getSubtitleTracks() {
        return new ArrayList<>();
    }

    public List<DRMContent.VideoQualityLevel> getVideoQualityLevels() {
        return new ArrayList<>();
    }

    public boolean isLive() {
        return false;
    }

    public void stopLiveUpdates() {
    }

    public void release() {
    }
}
