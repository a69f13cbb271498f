package com.comcast.helio.performance

/**
 * Startup, buffering and playback figures of one playback. Times are in milliseconds, playTime and
 * playStart in seconds; -1 means not measured yet.
 */
interface PerformanceMetrics {
    val timeToFirstByte: Long
    val timeToLoad: Long
    val timeToStart: Long
    val timeToFirstFrame: Long
    val timeToPrepare: Long
    val frameRate: Float
    val droppedFrameCount: Long
    val estimatedBandwidth: Long
    val emptyBufferCount: Long
    val totalBufferingTime: Long
    val lastSeekTime: Long
    /** Seconds played since the start, without the paused time. */
    val playTime: Long
    /** Seconds since playback started. */
    val playStart: Long
    val totalBytes: Long
    /** Milliseconds buffered ahead of the position. */
    val bufferLength: Long
}
