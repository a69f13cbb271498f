// Stand-in for the DRM agent library's SubtitleController, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.source;

import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.List;

/** Shows a content's subtitle tracks on time to a host; the tracks come from its manifest, and there are none here. */
public final class SubtitleController {
    public enum SubtitleEventType {
        START, END
    }

    public static final class SubtitleEvent {
        public SubtitleEventType mType;
        public String mValue;
    }

    public interface SubtitleHost {
        default DRMContent.SubtitleTrack getSubtitleTrack() {
            return null;
        }

        default long getPosition() {
            return 0;
        }

        default void onSubtitle(Subtitle subtitle) {
        }

        default void onStatusChanged(SubtitleEvent event) {
        }
    }

    private boolean enabled;
    private SubtitleHost host;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<DRMContent.SubtitleTrack> getSubtitleTracks() {
        return new ArrayList<>();
    }

    public void registerHost(SubtitleHost host) {
        this.host = host;
    }

    public void resetHost() {
        host = null;
    }

    public void reset() {
        host = null;
    }

    public void start() {
    }

    public void stop() {
    }
}
