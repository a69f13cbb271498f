/*
 * Declares the callbacks through which player and debug code report playback metrics, such as
 * video size, bitrate, memory use, DRM details, buffering and seeks. Every method has an empty
 * default body, so an implementation overrides only the events it needs and ignores the rest.
 * Several events appear twice with different names or parameter lists, for example onPlayerState
 * and onPlaybackState, or the one-argument and two-argument onFramesDropped. An implementation
 * receives only the forms that its caller actually invokes.
 */
package com.sky.core.player.sdk.debug

import com.sky.core.player.sdk.common.PlaybackState

interface PlayerListener {
    fun onVideoSize(width: Int, height: Int, aspectRatio: Float) {}
    fun onBitrate(bitrate: Int, type: Int) {}
    fun onDuration(duration: Long) {}
    fun onFrameRate(fps: Float) {}
    fun onSecureChanged(secure: Boolean) {}
    fun onMemoryState(active: Boolean, availableMemory: Long, maxBufferMs: Long) {}
    /**
     * All five byte counts are Int, so each value is limited to Int.MAX_VALUE bytes.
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

    // The same events under the names that the memory and traffic collectors and the info views
    // of another version of this interface override.
    fun onPlaybackState(state: PlaybackState) {}
    fun onDroppedFrames(droppedFrames: Int) {}
    fun onPosition(positionMs: Long) {}
    fun onVolume(volume: Float) {}
    fun onPlaybackProgress(position: Long, buffered: Long, duration: Long) {}
    fun onVideoSizeChanged(width: Int, height: Int, pixelAspectRatio: Float) {}
    fun onFramesDropped(dropped: Int, total: Int) {}
    fun onBufferLengthChanged(bufferLength: Long) {}
    fun onFrameRateChanged(frameRate: Float) {}
    fun onBufferingChanged(isBuffering: Boolean) {}
    fun onSeek(isSeeking: Boolean, from: Long, to: Long) {}
    fun onVideoQualityChanged(bitrate: Int, width: Int, height: Int, minBitrate: Int, maxBitrate: Int) {}
    fun onBitrateChanged(bitrate: Int) {}
    fun onLiveOffsetChanged(offset: Long) {}
    fun onPlaybackRateChanged(rate: Float) {}
    fun onAudioFormatChanged(channels: Int, sampleRate: Int) {}
    fun onVolumeChanged(volume: Float) {}

    /**
     * SOURCE retention means the compiler drops this marker, so reflection cannot read it at run
     * time.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PlayerListenerMarker

    /**
     * DEFAULT_TAG is null, and both counts are zero.
     */
    companion object {
        val DEFAULT_TAG: String? = null
        const val DEFAULT_BUFFER_COUNT = 0
        const val DEFAULT_SAMPLE_COUNT = 0
    }
}
