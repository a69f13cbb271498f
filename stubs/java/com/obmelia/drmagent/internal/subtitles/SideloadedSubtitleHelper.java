// Stand-in for the DRM agent library's SideloadedSubtitleHelper, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.subtitles;

import com.obmelia.drmagent.internal.source.SubtitleController;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.subtitles.SideloadedSubtitleManager;

/** Keeps the subtitle track picked among the controller's sideloaded tracks. */
public final class SideloadedSubtitleHelper implements SideloadedSubtitleManager {
    private final SubtitleController controller;
    private DRMContent.SubtitleTrack selected;

    public SideloadedSubtitleHelper(SubtitleController controller) {
        this.controller = controller;
    }

    public boolean hasSideloadedSubtitleTracks() {
        return !controller.getSubtitleTracks().isEmpty();
    }

    public DRMContent.SubtitleTrack getSelectedTrack() {
        return selected;
    }

    public void selectTrack(DRMContent.SubtitleTrack track) {
        selected = track;
    }
}
