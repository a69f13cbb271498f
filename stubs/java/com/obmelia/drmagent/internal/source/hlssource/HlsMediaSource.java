// Stand-in for the DRM agent library's HlsMediaSource, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.source.hlssource;

import com.obmelia.drmagent.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.internal.source.SourceManifest;
import com.obmelia.drmagent.internal.source.hlsparser.HlsManifestParser;
import com.obmelia.drmagent.internal.source.hlsparser.HlsMediaType;
import com.lannebex.drmagent.DRMContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An HLS content's manifest: the parser's variants (or a media playlist's one) as quality levels, its media as tracks. */
public final class HlsMediaSource extends SourceManifest {
    private final HlsManifestParser parser;
    private final KeyExtensionManager keyExtensionManager;
    private final Map<String, Object> extras = new HashMap<>();
    private List<DRMContent.VideoQualityLevel> applied;

    public HlsMediaSource(HlsManifestParser parser, KeyExtensionManager keyExtensionManager) {
        this.parser = parser;
        this.keyExtensionManager = keyExtensionManager;
    }

    public HlsManifestParser getManifestParser() {
        return parser;
    }

    public HlsManifestParser getParser() {
        return parser;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void applyVideoQualityLevels(List<DRMContent.VideoQualityLevel> levels) {
        applied = levels;
    }

    @Override
    public List<DRMContent.VideoQualityLevel> getVideoQualityLevels() {
        final List<DRMContent.VideoQualityLevel> levels = new ArrayList<>();
        for (HlsManifestParser child : parser.getChildren()) {
            if (child.getType() != HlsMediaType.VIDEO) continue;
            final DRMContent.VideoQualityLevel level = new DRMContent.VideoQualityLevel();
            level.mBitRate = child.getBandwidth();
            final HlsManifestParser.Attribute resolution = child.getAttributes().get("RESOLUTION");
            if (resolution != null && resolution.value.contains("x")) {
                level.mWidth = Integer.parseInt(resolution.value.substring(0, resolution.value.indexOf('x')));
                level.mHeight = Integer.parseInt(resolution.value.substring(resolution.value.indexOf('x') + 1));
            }
            levels.add(level);
        }
        // a media playlist is the one rendition of its content
        if (!parser.isMaster) levels.add(new DRMContent.VideoQualityLevel());
        return levels;
    }

    @Override
    public List<DRMContent.AudioTrack> getAudioTracks() {
        final List<DRMContent.AudioTrack> tracks = new ArrayList<>();
        for (HlsManifestParser child : parser.getChildren()) {
            if (child.getType() == HlsMediaType.AUDIO) tracks.add(child.getAudioName());
        }
        return tracks;
    }

    @Override
    public List<DRMContent.SubtitleTrack> getSubtitleTracks() {
        final List<DRMContent.SubtitleTrack> tracks = new ArrayList<>();
        for (HlsManifestParser child : parser.getChildren()) {
            if (child.getType() == HlsMediaType.SUBTITLES) tracks.add(child.getSubtitleName());
        }
        return tracks;
    }
}
