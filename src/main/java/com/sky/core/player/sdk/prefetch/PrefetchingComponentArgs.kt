package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.HardwareCapabilities
import app.download.PlayoutResponse

/**
 * Holds arguments for the prefetching component.
 *
 * @property playoutResponse the playout response
 * @property bookmarkMs the bookmark position in milliseconds
 * @property cacheDurationFromBookmarkMs the duration from bookmark to cache in milliseconds
 * @property minVideoQualityCap the minimum video quality cap
 * @property enableAudioTrackFiltering whether to enable audio track filtering
 * @property capabilities the device hardware capabilities
 */
data class PrefetchingComponentArgs(
    val playoutResponse: PlayoutResponse,
    val bookmarkMs: Long,
    val cacheDurationFromBookmarkMs: Long = 10_000L,
    val minVideoQualityCap: VideoQualityCap = VideoQualityCap.getDefaultCap(),
    val enableAudioTrackFiltering: Boolean = true,
    val capabilities: HardwareCapabilities,
) {
    /**
     * Checked at construction, so bad arguments throw IllegalArgumentException before any prefetch
     * can start.
     */
    init {
        VideoQualityCap.validate(minVideoQualityCap, cl.i_2.a(5401))
        // Zero or negative durations are rejected; the default of 10_000 caches ten seconds past
        // the bookmark.
        require(cacheDurationFromBookmarkMs > 0) { cl.i_2.a(5402) }
    }

}
