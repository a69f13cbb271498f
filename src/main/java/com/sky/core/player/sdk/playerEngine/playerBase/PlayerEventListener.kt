package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdData
import com.comcast.helio.subscription.PeriodEvent
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.TrackSelectionState
import app.error.PlayerException
import app.error.PlayerWarningException
import app.error.WrappedPlayerError
import timing.TimePosition
import app.errors.PlayerError
import timing.TimeWindow

/**
 * Interface for listening to base player/engine events.
 */
interface PlayerEventListener {
    /**
     * Called when player metrics change during playback
     */
    fun onDeviceHealth(deviceHealth: PlayerMetrics) {}

    /**
     * Called when an average bitrate has changed
     */
    fun onAverageBitrateChanged(bitrateBps: Int) {}

    /**
     * Called when bitrate changes during playback
     */
    fun onBitrateChanged(bitrateBps: Int) {}

    /**
     * Called when session information is available
     */
    fun onSessionInfo(info: TrackSelectionState) {}

    /**
     * Called when frame rate changes
     */
    fun onFrameRateChanged(framesPerSec: Float) {}

    /**
     * Called with the load duration of the player
     */
    fun onLoadDuration(loadDurationMs: Long) {}

    /**
     * Called when our maximum bitrate changes
     */
    fun onMaxBitrateChanged(bitrateBps: Int) {}

    /**
     * Called when the playback state changes
     */
    fun onStateChanged(state: PlaybackState) {}

    /**
     * Called when a playback reset occurs.
     */
    fun onPlaybackReset() {}

    /**
     * Called when the playing/paused state changes (play or pause).
     */
    fun onPlayingStateChanged(state: Boolean) {}

    /**
     * Called on playback progress updates with both the current playback position
     * of the content, and the "without server-side ad insertion" position.
     */
    fun onPlaybackProgress(
        currentTimeInMillis: Long,
        currentTimeWithoutSSAinMillis: Long = currentTimeInMillis,
    ) {}

    /**
     * Called when player needs to skip to another main content position
     */
    fun onSeekMainContent(seekPositionMainContentInMilliseconds: Long) {}

    /**
     * Called when the player asks the application to seek to [position]
     */
    fun onSeekApplicationRequested(position: TimePosition) {}

    /**
     * Called when a requested seek has been processed, reporting both the
     * main content position and the actual underlying player position.
     */
    fun onSeekProcessed(
        seekPositionMainContentInMilliseconds: Long,
        seekPositionInMilliseconds: Long,
    ) {}

    /**
     * Called when the full screen state changes
     */
    fun onFullScreenChanged(isFullScreen: Boolean) {}

    /**
     * Called when the available quality variants/renditions change
     */
    fun onVideoRenditionsChanged(adData: List<PeriodEvent>) {}

    /**
     * Called when audio/text tracks available for selection change
     */
    fun onTracksChanged(
        audioTracks: List<AudioTrackMetaData>,
        subtitleTracks: List<SubtitleTrackInfo>,
    ) {}

    /**
     * Called when the volume of the player changes
     */
    fun onVolumeChanged(volume: Float) {}

    /**
     * Called when the player encounters an error
     */
    fun onError(error: PlayerException) {}

    /**
     * Called when the player reports a PlayerWarningException. This callback, like every other one
     * in this interface, has an empty default body. An implementation overrides only the events it
     * cares about. Events it doesn't override are dropped without error. The two query methods
     * have defaults too: getAdBreaksForScte35 returns an empty list and shouldSkipWatchedAdBreaks
     * returns false. So a listener that doesn't override them gets no SCTE-35 ad breaks and never
     * skips watched ones.
     */
    fun onWarning(warning: PlayerWarningException) {}

    /**
     * Called when entering failover mode
     */
    fun onFailover(
        failoverUrl: String,
        failoverCdn: String,
        playerError: PlayerException,
    ) {}

    /*
    Called when a playback exception is thrown
     */
    fun onPlaybackException(
        exception: Exception,
        playbackType: PlaybackType,
        origin: String? = null,
    ) {}

    /**
     * Called when the player encounters a fatal error
     */
    fun onFatalError(error: WrappedPlayerError) {}

    /**
     * Called when an HTTP error occurs
     */
    fun onHttpError(httpErrorStatus: Int) {}

    /**
     * Called when the server-side ad insertion session is released
     */
    fun onSSAISessionReleased() {}

    /**
     * Called when timed metadata is received from the player
     */
    fun onTimedMetaData(commonTimedMetaData: PlaybackTags) {}

    /**
     * Called when content position is discontinuous
     */
    fun onPositionDiscontinuity(reason: String? = null) {}

    /**
     * Called when the seekable range changes, reporting both the seekable range
     * and the main content seekable range.
     */
    fun onSeekableRangeChanged(
        seekableTimeRange: TimeWindow,
        mainContentSeekableTimeRange: TimeWindow = seekableTimeRange,
    ) {}

    /**
     * Request ad breaks data for a SCTE-35 signal
     * @param scte35Signal SCTE-35 signal data
     * @param currentTimeInMillis Current playback position
     * @param fetchVACData Whether to fetch VAC data (defaults to true)
     * @return List of ad breaks, empty if no ad breaks found
     */
    suspend fun getAdBreaksForScte35(
        scte35Signal: Pair<Long, String>,
        currentTimeInMillis: Long,
        fetchVACData: Boolean = true,
    ): List<AdBreakData> = emptyList()

    /**
     * Returns whether previously watched ad breaks should be skipped during playback.
     */
    fun shouldSkipWatchedAdBreaks(): Boolean = false

    /**
     * Called when dropped frames change during playback
     */
    fun onDroppedFrames(droppedFrames: Int) {}

    /**
     * Called when playback is paused
     */
    fun onPlaybackPaused() {}

    /**
     * Called when playback completes
     */
    fun onPlaybackCompleted() {}

    /**
     * Called when playback speed changes
     */
    fun onPlaybackSpeedChanged(
        realTimeMs: Long,
        playbackSpeed: Float,
    ) {}

    /**
     * Called when live edge delta changes
     */
    fun liveEdgeDeltaUpdated(delta: Long) {}

    /**
     * Called when thumbnail data is received
     */
    fun onThumbnailDataReceived(
        thumbnailData: Any,
    ) {}

    /**
     * Called when an end of event marker is received
     */
    fun onEndOfEventMarkerReceived(markerPositionInMillis: Long) {}

    /**
     * Called when a live preroll's ads have all played (or failed) and the live stream begins
     */
    fun onLivePrerollEnded() {}

    /**
     * Called when an ad break starts
     */
    fun onAdBreakStarted(adBreak: AdBreakData) {}

    /**
     * Called when an ad break ends
     */
    fun onAdBreakEnded(adBreak: AdBreakData) {}

    /**
     * Called when the playhead reaches an ad break without ads (the playhead triggers' form): at
     * its start for VOD, at its start for live.
     */
    fun onAdBreakEnded2(adBreak: AdBreakData) {}

    /**
     * Called when the playhead leaves an ad break without ads: right after its start for VOD, at
     * the end of its cue for live.
     */
    fun onAdBreakStarted2(adBreak: AdBreakData) {}

    /**
     * Called when individual ad starts
     */
    fun onAdStarted(adData: AdData, adBreak: AdBreakData) {}

    /**
     * Called when an individual ad ends
     */
    fun onAdCompleted(adData: AdData, adBreak: AdBreakData) {}

    /**
     * Called during ad playback with progress updates.
     */
    fun onAdProgress(
        adPosition: Long,
        adBreakPosition: Long,
        adData: AdData,
        adBreak: AdBreakData,
    ) {}

    /**
     * Called when an ad error occurs
     */
    fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {}
}
