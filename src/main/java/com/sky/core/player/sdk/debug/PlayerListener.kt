package com.sky.core.player.sdk.debug

import com.sky.core.player.sdk.common.PlaybackState

/**
 * Every callback has an empty default body, so an implementation overrides only the events it
 * needs and ignores the rest.
 */
interface PlayerListener {
    fun onVideoSize(width: Int, height: Int, aspectRatio: Float) {}
    fun onBitrate(bitrate: Int, type: Int) {}
    fun onDuration(duration: Long) {}
    fun onFrameRate(fps: Float) {}
    fun onSecureChanged(secure: Boolean) {}
    fun onMemoryState(active: Boolean, availableMemory: Long, maxBufferMs: Long) {}
    /**
     * All five figures are Int, so byte counts above Int.MAX_VALUE cannot be passed through this
     * callback.
     */
    fun onMemoryUsage(
        totalBytesAllocated: Int,
        totalBytesReserved: Int,
        cacheSizeInBytes: Int,
        totalBytesInMemory: Int,
        totalBytesInCache: Int,
    ) {}

    fun onPlayerState(state: PlaybackState) {}
    fun onFramesDropped(frames: Int) {}
    fun onLatency(deltaMs: Long) {}
    fun onDrmInfo(provider: String, drmLevel: String, currentHdcpLevel: String, maxHdcpLevel: String) {}
    fun onBandwidth(bandwidthBps: Long) {}
    fun onTrackSelected(type: Int, id: String?, codec: String?, secure: Boolean, properties: Map<String, Any>) {}
    fun onPlaybackRate(rate: Float) {}
    fun onSurfaceSize(width: Int, height: Int) {}
    fun onPlaybackSpeed(speed: Float) {}
    fun onBufferConfig(
        bufferedDurationMs: Long,
        minBufferInMs: Long,
        maxBufferInMs: Long
    ) {}

    /**
     * Source retention means this marker cannot be read through reflection at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PlayerListenerMarker

    companion object {
        val DEFAULT_TAG: String? = null
        const val DEFAULT_BUFFER_COUNT = 0
        const val DEFAULT_SAMPLE_COUNT = 0
    }
}
