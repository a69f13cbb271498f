package com.sky.core.player.sdk.debug.stats

import androidx.annotation.VisibleForTesting
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.cvLogger.CvLogger

/**
 * Tracks and manages buffer metrics during media playback.
 * Collects information about buffer duration and limitations.
 *
 * @property samplingInterval Interval in milliseconds for sampling buffer metrics
 */
internal class BufferTracker(private val samplingInterval: Long) : StatsTracker<BufferStats> {
    // Buffer state information
    private var bufferedDurationMs = 0L
    private var minBufferInMs = 0L
    private var maxBufferInMs = 0L
    /**
     * -1 means no memory-based limit is active. stats() reports this value as limitedBufferInMs.
     */
    private var activeMaxBufferMs: Long = -1
    @VisibleForTesting
    var lastUpdateTime: Long = 0
    private var state = PlaybackState.STOPPED

    override suspend fun stats(): BufferStats {
        val isPlaying = state == PlaybackState.PLAYING ||
                state == PlaybackState.REBUFFERING ||
                state == PlaybackState.LOADING

        // Calculate the passed time
        val currentTime = System.currentTimeMillis()
        // A lastUpdateTime of zero means no buffer config has arrived yet, so nothing is
        // subtracted.
        val passedTime = currentTime - lastUpdateTime
        // Time played since the last buffer update is subtracted while playback is active
        val timeDelta =
            if (lastUpdateTime > 0 && passedTime > samplingInterval && isPlaying) passedTime else 0L

        // The whole elapsed time is subtracted, but only once it exceeds samplingInterval. For
        // example, with 10000 ms buffered and a 1000 ms interval, 3000 ms of playback reports 7000
        // ms. After 500 ms it still reports 10000 ms. The result is clamped so it never goes
        // negative.
        val bufferedDuration = (bufferedDurationMs - timeDelta).coerceAtLeast(0L)
        CvLogger.debug(cl.i_2.a(15550)) { cl.i_2.a(29923) + bufferedDuration }

        return BufferStats(
            bufferInMs = bufferedDuration,
            minBufferInMs = minBufferInMs,
            maxBufferInMs = maxBufferInMs,
            limitedBufferInMs = activeMaxBufferMs
        )
    }

    override fun isEnabled() = true

    override fun onBufferConfig(
        bufferedDurationMs: Long,
        minBufferInMs: Long,
        maxBufferInMs: Long
    ) {
        this.bufferedDurationMs = bufferedDurationMs
        this.minBufferInMs = minBufferInMs
        this.maxBufferInMs = maxBufferInMs
        // This timestamp is the starting point for the playback-time estimate in stats().
        this.lastUpdateTime = System.currentTimeMillis()
    }

    override fun onMemoryState(active: Boolean, availableMemory: Long, maxBufferMs: Long) {
        activeMaxBufferMs = if (active) maxBufferMs else -1
    }

    override fun onPlayerState(state: PlaybackState) {
        this.state = state
    }

    override fun tag(): String = cl.i_2.a(15552)
}
