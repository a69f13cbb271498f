/*
 * Declares the callbacks through which a playback session reports playback, timing, track,
 * bitrate, ad, error and lifecycle events to a listener. Because each method has a body, an
 * implementer overrides only the events it needs. A callback added here must also get a body, or
 * existing implementers stop compiling.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.data.PinCallbacks
import com.sky.core.player.sdk.data.PinErrorInfo
import com.sky.core.player.sdk.data.ProgrammeEvent
import com.sky.core.player.sdk.data.SessionItem
import app.download.PlayoutResponse
import app.error.PlayerException
import app.error.ServiceException
import app.error.WrappedPlayerError
import timing.TimeWindow

/**
 * Receives playback session events. Every callback defaults to a no-op.
 */
interface SessionEventListener {
    fun onTracksChanged(audioTracks: List<AudioTrackMetaData>, textTracks: List<SubtitleTrackInfo>) {}
    fun onPaused() {}
    fun onSeek(seekPositionInMilliseconds: Long) {}
    fun onTimeUpdated(currentTimeInMillis: Long) {}
    fun onTimeShifted(delta: Long) {}
    fun onEndOfEventMarkerReceived(markerPositionInMillis: Long) {}
    fun onReady() {}
    fun onBuffering() {}
    fun onEventData(eventData: ProgrammeEvent) {}
    /**
     * Errors arrive through four typed callbacks: PlayerException here, WrappedPlayerError for
     * network errors, ServiceException as a warning, and any Throwable as a non-fatal error.
     */
    fun onPlayerError(error: PlayerException) {}
    fun onNetworkError(error: WrappedPlayerError) {}
    /**
     * Receives the status as a bare Int, such as 404, rather than as an exception object.
     */
    fun onHttpError(httpErrorStatus: Int) {}
    fun onPlaybackStopped() {}
    /**
     * Current, target and maximum bitrate are three separate callbacks, each taking an Int.
     */
    fun onBitrateChanged(bitrateBps: Int) {}
    fun onTargetBitrateChanged(bitrateBps: Int) {}
    fun onFramesDropped(droppedFrames: Int) {}
    fun onStalled() {}
    /**
     * Unlike its neighbours, this name has no "on" prefix, so an override must use it exactly.
     */
    fun frameRateChanged(framesPerSec: Float) {}
    fun onCdnChanged(cdnUrl: String) {}
    fun onTimedMetaData(commonTimedMetadata: PlaybackTags) {}
    fun onSeekableTimeRangeChanged(seekableTimeRange: TimeWindow) {}
    fun onDeviceHealthChanged(deviceHealth: PlayerMetrics) {}
    fun onNonLinearAdEvent(nonLinearAdEvent: NonLinearAdFactory) {}
    fun onLoaded(loadDurationMs: Long) {}
    fun onStarted() {}
    fun onStatusChanged(status: SessionState) {}
    fun onPlaybackSpeedChanged(realtimeMs: Long, playbackSpeed: Float) {}
    fun onPlayoutEnded() {}
    fun onPlayoutResponse(playoutResponse: PlayoutResponse) {}
    fun onWarning(error: ServiceException) {}
    fun onNonFatalError(nonFatalError: Throwable) {}
    /**
     * The listener gets a PinCallbacks object along with the PinErrorInfo. Any response therefore
     * goes back through that object, since the method returns Unit.
     */
    fun onSessionItemLoaded(sessionItem: SessionItem, info: PinErrorInfo, callback: PinCallbacks) {}
    fun onUnwatchedAdBreak(prompt: UnwatchedAdBreakPrompt) {}
    fun onPendingAdBreaksCleared() {}
    fun onMaxBitrateChanged(bitrateBps: Int) {}
    /** The app's video player listens for these too (another version of this listener). */
    fun onBufferingEnded() {}
    fun onSessionEnded() {}
    fun onResumed() {}
    fun onFirstFrameRendered() {}
    fun onVolumeChanged(volume: Int) {}
    /**
     * Identifies the track only by an Int id, whereas onTracksChanged passes full track lists.
     */
    fun onSubtitleTrackChanged(trackId: Int) {}
}
