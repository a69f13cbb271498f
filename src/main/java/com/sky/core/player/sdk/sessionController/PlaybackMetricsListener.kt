/*
 * Callback surface for playback download metrics such as timing, progress, bandwidth, cache and
 * buffer figures; each method has an empty default body, so implementations override only the
 * events they use.
 */
package com.sky.core.player.sdk.sessionController

import android.net.Uri
import com.sky.core.player.sdk.data.TrackSelectionState
import com.sky.core.player.sdk.util.ThreadBound

@ThreadBound
interface PlaybackMetricsListener {
    fun onTtfbReceived(ttfbMs: Int) {}
    fun onStatusChanged(status: DownloadState) {}
    fun onBytesLoaded(id: String?, uri: Uri, bytesLoaded: Long) {}
    fun onProgress(fraction: Float) {}
    fun onBandwidthEstimated(bandwidth: Long) {}
    fun onCacheStatsUpdated(totalBytesInMemory: Int, totalBytesInCache: Int, cacheSizeInBytes: Int) {}
    fun onReadWriteUpdated(read: BufferStats, write: BufferStats) {}
    fun onInfoReceived(info: TrackSelectionState) {}
}
