/*
 * Declares how callers prefetch a playout ahead of playback and clear what was cached. The outcome
 * of prefetch arrives through the callback as a PrefetchResult, while state changes and progress
 * go to the optional event listener. Only the playout response, bookmark, cache duration,
 * capabilities and callback need to be supplied.
 */
package com.sky.core.player.sdk.prefetch

import app.download.PlayoutResponse
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.HardwareCapabilities

interface PrefetchManager {

    /**
     * @param enableAudioTrackFiltering: whether the prefetched audio tracks are filtered.
     */
    fun prefetch(
        playoutResponse: PlayoutResponse,
        bookmarkMs: Long,
        cacheDurationFromBookmarkMs: Long,
        ssaiStreamUrl: String? = null,
        prefetchEventListener: PrefetchEventListener? = null,
        minVideoQualityCap: VideoQualityCap = VideoQualityCap.UnlimitedCap,
        enableAudioTrackFiltering: Boolean = true,
        capabilities: HardwareCapabilities,
        callback: (PrefetchResult) -> Unit,
    )

    fun clearCache(removeCachedResource: Boolean = true): Unit
}
