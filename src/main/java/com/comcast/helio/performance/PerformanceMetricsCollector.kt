/*
 * Turns player events from a subscription manager into playback performance numbers held in one
 * mutable metrics object. The constructor registers every subscription once, and each handler
 * updates shared flags and timestamps before writing a metric, most of them only while it still
 * holds -1. The load-relative metrics all measure from the last IDLE seen before the first
 * BUFFERING, so they read 0 if no such IDLE arrived. Pause and resume calls drive the metrics
 * object's own clock, and play time is derived from that clock each time it is read.
 */
package com.comcast.helio.performance

import com.comcast.helio.api.player.AbstractPlayerFactory
import com.comcast.helio.subscription.BandwidthSample
import com.comcast.helio.subscription.DroppedFrames
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.EventTimeEvent
import com.comcast.helio.subscription.MediaLoadEvent
import com.comcast.helio.subscription.PlaybackStateChanged
import com.comcast.helio.subscription.PlaybackStateChangedEvent
import com.comcast.helio.subscription.PlayerState
import com.comcast.helio.subscription.StateEvent
import com.comcast.helio.subscription.StateEvent.State.STARTED
import player2.PlaybackControls
import java.util.Date

class PerformanceMetricsCollector(
    private val eventSubscriptionManager: EventSubscriptionManager,
    player: PlaybackControls,
    playerComponentFactory: AbstractPlayerFactory
) {
    /**
     * getMetrics returns this same instance, so a caller holding it sees every later update.
     */
    private val metrics: PlaybackMetrics2 = PlaybackMetrics2().apply {
        this.player = player
        this.playerComponent = playerComponentFactory
    }

    /**
     * These three flags only ever turn on, so each first-time branch in the state handler runs at
     * most once per collector.
     */
    private var isBuffering = false
    private var isReady = false
    private var isPlaying = false
    /**
     * Because isBuffering never resets, only IDLE events before the first BUFFERING can move this
     * start time.
     */
    private var loadStartTime: Date? = null
    /**
     * Non-null while a buffering episode is open; startBuffering checks it so one episode is
     * counted once.
     */
    private var bufferStartTime: Date? = null
    private var playStartTime: Date? = null

    init {
        subscribeToBandwidthSamples()
        subscribeToPlaybackStateChanged()
        subscribeToEventTime()
        subscribeToMediaLoadEvents()
        subscribeToDroppedFrames()
        subscribeToPlaybackWhenReadyChanged()
        subscribeToStateEvents()
    }

    private fun subscribeToBandwidthSamples() {
        eventSubscriptionManager.subscribe(BandwidthSample::class.java) { event ->
            if (metrics.timeToFirstByte == -1L) {
                metrics.timeToFirstByte = event.elapsedMs.toLong()
            }
            if (event.bandwidthBps != metrics.estimatedBandwidth) {
                metrics.estimatedBandwidth = event.bandwidthBps
            }
        }
    }

    private fun subscribeToPlaybackStateChanged() {
        eventSubscriptionManager.subscribe(PlaybackStateChangedEvent::class.java) { event ->
            when (event.newPlaybackState) {
                PlayerState.IDLE -> {
                    if (!isBuffering) {
                        markLoadStart()
                    }
                }

                PlayerState.BUFFERING -> {
                    // The first BUFFERING writes timeToLoad, and later BUFFERING events pause the
                    // play clock instead.
                    if (!isBuffering) {
                        isBuffering = true
                        recordTimeToFirstByte()
                    } else {
                        pauseTimer()
                    }
                }

                PlayerState.READY -> {
                    if (!isReady) {
                        isReady = true
                        recordTimeToLoad()
                    }

                    // After the first play start, READY with playWhenReady resumes the play clock
                    // and READY without it pauses it. For example, READY(false) followed 10 s
                    // later by READY(true) leaves those 10 s out of playTime.
                    if (!isPlaying && event.playWhenReady) {
                        isPlaying = true
                        recordPlayStart()
                    } else if (event.playWhenReady) {
                        resumeTimer()
                    } else if (isPlaying) {
                        pauseTimer()
                    }
                }

                else -> {
                    // no-op
                }
            }
        }
    }

    private fun subscribeToEventTime() {
        eventSubscriptionManager.subscribe(EventTimeEvent::class.java) {
            // The event's contents are not read, and only the first event writes timeToFirstFrame.
            recordTimeToPrepare()
        }
    }

    private fun subscribeToPlaybackWhenReadyChanged() {
        eventSubscriptionManager.subscribe(PlaybackStateChanged::class.java) { event ->
            if (event.playWhenReady) {
                if (event.isBuffering) {
                    startBuffering()
                } else {
                    accumulateBufferTime()
                }
            }
        }
    }

    private fun subscribeToStateEvents() {
        eventSubscriptionManager.subscribe(StateEvent::class.java) { event ->
            if (event.state == STARTED && playStartTime == null) {
                playStartTime = Date()
            } else if (playStartTime != null) {
                metrics.lastSeekTime = playStartTime?.elapsedSinceMillis() ?: 0L
                playStartTime = null
            }
        }
    }

    private fun subscribeToMediaLoadEvents() {
        eventSubscriptionManager.subscribe(MediaLoadEvent::class.java) { event ->
            metrics.frameRate = event.mediaLoadData.trackFormat?.frameRate ?: 0f
        }
    }

    private fun subscribeToDroppedFrames() {
        eventSubscriptionManager.subscribe(DroppedFrames::class.java) { event ->
            if (metrics.droppedFrameCount == -1L) {
                metrics.droppedFrameCount = 0L
            }

            metrics.droppedFrameCount += event.droppedFrames
        }
    }

    private fun recordTimeToPrepare() {
        if (metrics.timeToFirstFrame == -1L) {
            metrics.timeToFirstFrame = loadStartTime?.elapsedSinceMillis() ?: 0L
        }
    }

    private fun recordTimeToLoad() {
        if (metrics.timeToPrepare == -1L) {
            metrics.timeToPrepare = loadStartTime?.elapsedSinceMillis() ?: 0L
        }
    }

    private fun accumulateBufferTime() {
        // With no open episode this adds 0, but it still turns the -1 marker into 0.
        if (metrics.totalBufferingTime == -1L) {
            metrics.totalBufferingTime = 0L
        }

        metrics.totalBufferingTime += bufferStartTime?.elapsedSinceMillis() ?: 0L
        bufferStartTime = null
    }

    private fun startBuffering() {
        // Repeated buffering events within an open episode neither count again nor move its start.
        if (bufferStartTime == null) {
            if (metrics.emptyBufferCount == -1L) {
                metrics.emptyBufferCount = 0L
            }

            metrics.emptyBufferCount++

            bufferStartTime = Date()
        }
    }

    private fun markLoadStart() {
        loadStartTime = Date()
    }

    private fun recordTimeToFirstByte() {
        if (metrics.timeToLoad == -1L) {
            metrics.timeToLoad = loadStartTime?.elapsedSinceMillis() ?: 0L
        }
    }

    private fun pauseTimer() {
        metrics.pause()
    }

    private fun resumeTimer() {
        metrics.resume()
    }

    private fun recordPlayStart() {
        if (metrics.timeToStart == -1L) {
            metrics.timeToStart = loadStartTime?.elapsedSinceMillis() ?: 0L
        }

        // Runs once, because isPlaying never resets; it anchors playStart and playTime.
        metrics.playStartDate = Date()
    }

    fun getMetrics(): PerformanceMetrics {
        return metrics
    }

    /**
     * Each Long metric starts at -1, which the collector reads as not yet recorded; frameRate
     * starts at 0.
     */
    data class PlaybackMetrics2(
        override var timeToFirstByte: Long = -1L,
        override var timeToLoad: Long = -1L,
        override var timeToStart: Long = -1L,
        override var timeToFirstFrame: Long = -1L,
        override var timeToPrepare: Long = -1L,
        override var frameRate: Float = 0f,
        override var droppedFrameCount: Long = -1L,
        override var estimatedBandwidth: Long = -1L,
        override var emptyBufferCount: Long = -1L,
        override var totalBufferingTime: Long = -1L,
        override var lastSeekTime: Long = -1L
    ) : PerformanceMetrics {
        /**
         * Both must be assigned before totalBytes or bufferLength is read; the collector assigns
         * them in its apply block.
         */
        lateinit var player: PlaybackControls
        lateinit var playerComponent: AbstractPlayerFactory

        var playStartDate: Date? = null
        private var pauseStartDate: Date? = null

        // Paused time, in seconds
        private var pausedTotal: Long = 0L

        fun pause() {
            // Repeated pause calls keep the first start, so a pause runs from its first call until
            // resume.
            if (pauseStartDate == null) {
                pauseStartDate = Date()
            }
        }

        fun resume() {
            pauseStartDate?.let {
                // The seconds are truncated for each pause, so a pause of 2.9 s adds 2.
                pausedTotal += it.elapsedSinceSeconds()
                pauseStartDate = null
            }
        }

        override val playTime: Long
            get() {
                // For example, play started 100 s ago, earlier pauses total 20 s and the current
                // pause has run 5 s, so playTime is 100 - 20 - 5 = 75.
                val fullElapsed = playStart - pausedTotal
                val liveElapsed = pauseStartDate?.elapsedSinceSeconds() ?: 0L
                return fullElapsed - liveElapsed
            }

        override val playStart: Long
            get() = playStartDate?.elapsedSinceSeconds() ?: 0L

        override val totalBytes: Long
            get() = playerComponent.totalBytesLoaded()

        override val bufferLength: Long
            get() = player.seekPositionMs - player.bufferedPositionMs
    }
}
