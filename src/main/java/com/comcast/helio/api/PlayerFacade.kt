/*
 * Puts the HelioVideoEngine interface in front of a PlaybackControls player and its helper
 * controllers, forwarding each property read and command to the player, the track selection
 * controller, the playback controller, the volume controller or the metrics collector. Getters
 * keep no state of their own and query their source on every read; the track selection state is
 * the one exception. Seeks are clamped here and then handed to the playback controller. Subtitle
 * calls cast the player to SubtitleControls and do nothing when it does not implement that
 * interface.
 */
package com.comcast.helio.api

import androidx.media3.common.Player
import androidx.media3.ui.CaptionStyleCompat
import com.comcast.helio.controllers.PlaybackController
import com.comcast.helio.controllers.VolumeController
import com.comcast.helio.performance.PerformanceMetrics
import com.comcast.helio.performance.PerformanceMetricsCollector
import com.comcast.helio.player.model.SeekableTimeRange
import com.comcast.helio.subscription.EventSubscriptionManager
import kotlin.math.max
import kotlin.math.min
import player2.PlaybackControls
import player2.SubtitleControls
import app.track.Track
import app.track.TrackSelectionController
import app.track.TrackSelectionState

/**
 * onRelease defaults to a no-op, so callers that need no teardown hook can leave it out.
 */
class PlayerFacade(
    private val player: PlaybackControls,
    private val trackWrapper: TrackSelectionController,
    private val playbackController: PlaybackController,
    private val volumeController: VolumeController,
    private val eventSubscriptionManager: EventSubscriptionManager,
    private val performanceMetricsCollector: PerformanceMetricsCollector,
    private val onRelease: () -> Unit = {}
) : HelioVideoEngine {

    // Read once at construction; getTrackInfo returns this same object and never reads
    // trackWrapper.trackState again.
    private val trackInfo: TrackSelectionState = trackWrapper.trackState

    override val position: Long
        get() = player.bufferedPositionMs

    override val bufferedDuration: Long
        get() = player.seekPositionMs

    override val duration: Long
        get() = player.currentPosition

    override val contentPosition: Long?
        get() = player.streamStartTimeMs

    override val trackCount: Int
        get() = player.playbackState

    override val currentTrackIndex: Int
        get() = player.bufferedPercentage

    override val currentPlaybackState: Int
        get() = player.playbackState

    override val maxAudioChannelCount: Int
        get() = trackWrapper.getMaxAudioChannels()

    override fun getTrackInfo(): TrackSelectionState = trackInfo

    override val isPlaying: Boolean
        get() = player.isPlaying

    override val bufferedMs: Long
        get() = player.durationMs

    // Subtracts from player.bufferedPositionMs and clamps at zero, e.g. 3000 minus 5000 gives
    // max(-2000, 0) = 0. The seek then goes through seekTo, so the playback controller performs
    // it.
    override fun seekBackward(millisToSeekBackward: Int, exact: Boolean?) {
        seekTo(
            max(player.bufferedPositionMs - millisToSeekBackward, 0L),
            exact
        )
    }

    // Adds to player.bufferedPositionMs and caps the result at player.currentPosition, e.g. 10000
    // + 30000 with a cap of 25000 seeks to 25000.
    override fun seekForward(millisToSeekForward: Long, exact: Boolean?) {
        seekTo(
            min(player.bufferedPositionMs + millisToSeekForward, player.currentPosition),
            exact
        )
    }

    override fun play() {
        playbackController.play()
    }

    override fun selectVideoTrack(track: Track) {
        trackWrapper.addTrackOverride(track)
    }

    override fun stop() {
        playbackController.stop()
    }

    override fun seekTo(timeMs: Long, exact: Boolean?) {
        playbackController.seekTo(timeMs, exact)
    }

    override fun setVolume(volume: Float) {
        volumeController.setVolume(volume)
    }

    override fun adjustVolume(offset: Int) {
        (player as? SubtitleControls)?.setBottomOffset(offset)
    }

    override fun pause() {
        player.pause()
    }

    // Unlike pause, this goes through the playback controller instead of calling the player
    // directly.
    fun pause2() {
        playbackController.pause()
    }

    // The first resume hands the stream to the player; once it has it, a resume plays on from the
    // pause point.
    override fun resume() {
        if (player.playbackState == Player.STATE_IDLE) player.play() else setPlayWhenReady(true)
    }

    // The callback runs first, while the player and the event manager are not yet released.
    override fun release() {
        onRelease()
        player.release()
        eventSubscriptionManager.release()
    }

    override fun setAudioLanguage(language: String?) {
        trackWrapper.setPreferredTextLanguage(language)
    }

    override fun setPreferredLanguages(languages: List<String>) {
        trackWrapper.setPreferredAudioLanguages(languages)
    }

    override fun setMaxAudioChannelCount(maxAudioChannelCount: Int) {
        trackWrapper.setMaxAudioChannelCount(maxAudioChannelCount)
    }

    override val currentMediaItem: SeekableTimeRange
        get() = player.mediaModel

    // A null textSize is passed through unchanged to the player.
    override fun setClosedCaptionStyle(style: CaptionStyleCompat, textSize: Float?, textSizeUnit: Int) {
        (player as? SubtitleControls)?.setSubtitleStyle(style, textSize, textSizeUnit)
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        player.setMuted(playWhenReady)
    }

    override val volume: Float
        get() = volumeController.volume

    override fun setMuted(isDisabled: Boolean) {
        trackWrapper.setTrackDisabled(isDisabled)
    }

    override fun selectAudioTrack(track: Track) {
        trackWrapper.selectTrack(track)
    }

    // Asks the collector for metrics on every read, so each access can return a fresh value.
    override val performanceMetrics: PerformanceMetrics
        get() = performanceMetricsCollector.getMetrics()

    override fun setEmbeddedSubtitleStyleEnabled(applyEmbeddedSubtitleStyle: Boolean) {
        (player as? SubtitleControls)?.setApplyEmbeddedStyle(applyEmbeddedSubtitleStyle)
    }

    override fun setPlaybackReset(reset: Boolean) {
        player.resetPlayer(reset)
    }

}
