/*
 * Bundles the options for choosing what to download for one content id, with defaults such as
 * BitrateTrackSelector, a 200,000,000-byte free-space threshold and a default video quality cap.
 * Construction runs VideoQualityCap.validate on the minimum cap.
 */
package com.sky.core.player.sdk.common.downloads

import app.download.DownloadRequest2
import cl.StringDecoder
import com.sky.core.player.sdk.common.DecoderFlag
import com.sky.core.player.sdk.trackselection.VideoQualityCap

/**
 * usesManifestManipulator is the only var, so it alone can change after construction; by default
 * onOvpResponse returns null.
 */
data class SelectionRequest(
    val contentId: String,
    val personaMaturityRating: Int? = null,
    val trackSelector: TrackSelector = BitrateTrackSelector(),
    val minimumFreeDiskSpaceToTryDownloadInBytes: Long = 200_000_000,
    val metaData: HashMap<String, String>? = null,
    val drmSecurityLevelMode: DecoderFlag = DecoderFlag.INTERNAL_ALLOWLIST,
    var usesManifestManipulator: Boolean = false,
    val audioLanguages: Set<String> = emptySet(),
    val enableAudioTrackFiltering: Boolean = true,
    val minVideoQualityCap: VideoQualityCap = VideoQualityCap.getDefaultCap(),
    val onOvpResponse: (DownloadRequest2) -> HashMap<String, String>? = { null },
) {
    init {
        // Checks the requested minimum video quality cap
        VideoQualityCap.validate(minVideoQualityCap, StringDecoder.a(9605))
    }
}
