/*
 * Turns callbacks from the player session into events and errors sent through a
 * BufferingEventSink, so they are kept until Flutter listens. Session state changes go to private
 * handlers, and most of those only log. PLAYING and REBUFFERING send buffer updates, and FINISHED
 * sends the end of playback. The class keeps the selected audio track id and the last playhead for
 * other code to read. It also keeps a seeking flag that holds back duration updates.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.player

import android.app.Activity
import app.error.PlayerException
import app.error.ServiceException
import app.error.WrappedPlayerError
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.BufferingEventSink
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.FlutterSinkEvent
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.FlutterSyncError
import com.welravel.skystore.ui.plugins.videoplayercvsdk.utils.sendError
import com.welravel.skystore.ui.plugins.videoplayercvsdk.utils.sendEvent
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionState
import logging.AppLog
import strings.StringDecoder
import timing.TimeWindow

internal class CvsdkSessionEventListener(
    private val eventSink: BufferingEventSink,
    private val activity: Activity
) : SessionEventListener {

    /**
     * Set by onTracksChanged. It stays 0 until tracks are reported, or when the audio list is
     * empty.
     */
    private var selectedAudioTrackId: Int = 0

    val selectedAudioIndex: Long
        get() = selectedAudioTrackId.toLong()

    /**
     * The playhead of the last onTimeUpdated, in milliseconds. It is 0 until the first update.
     */
    var currentTimeInMillis: Long = 0L
        private set

    /**
     * Set when the state becomes SEEKING. It is cleared by onPaused or when the state becomes
     * PLAYING.
     */
    private var seeking: Boolean = false

    /**
     * Each state maps to one handler. Only PLAYING, REBUFFERING, FINISHED and SEEKING do more than
     * log.
     */
    override fun onStatusChanged(status: SessionState) {
        when (status) {
            SessionState.WAITING_FOR_CONTENT -> handleWaiting()
            SessionState.KILLED -> handleKilled()
            SessionState.ERRORED -> handleErrored()
            SessionState.PLAYING -> handlePlaying()
            SessionState.PAUSED -> handlePaused()
            SessionState.REBUFFERING -> handleRebuffering()
            SessionState.FINISHED -> handleFinished()
            SessionState.SEEKING -> handleSeeking()
            SessionState.LOADING -> handleLoading()
        }
    }

    override fun onPlayerError(error: PlayerException) {
        // In picture-in-picture the error goes out as a network error and the task is moved back.
        // moveTaskToBack(false) acts only if this activity is the root of its task. Otherwise the
        // same message and code go out as a timeout error.
        if (activity.isInPictureInPictureMode) {
            eventSink.sendError(FlutterSyncError.NetworkError(
                    error.message ?: StringDecoder.decode(31458), error.code
                )
            )
            activity.moveTaskToBack(false)
        } else {
            eventSink.sendError(FlutterSyncError.TimeoutError(
                    error.message ?: StringDecoder.decode(31458), code = error.code
                )
            )
        }
    }

    override fun onTracksChanged(
        audioTracks: List<AudioTrackMetaData>,
        textTracks: List<SubtitleTrackInfo>
    ) {
        // Subtitle and audio tracks are sent as two separate events with the same map keys. The
        // fourth entry is always false, and only subtitles carry the real forced flag.
        val subtitlesList = textTracks.map {
            mapOf(
                StringDecoder.decode(31470) to it.id,
                StringDecoder.decode(31469) to it.name,
                StringDecoder.decode(31468) to it.language,
                StringDecoder.decode(31467) to false,
                StringDecoder.decode(31466) to it.forced
            )

        }
        eventSink.sendEvent(FlutterSinkEvent.TracksChanged(subtitlesList))

        val audioList = audioTracks.map {
            mapOf(
                StringDecoder.decode(31470) to it.id,
                StringDecoder.decode(31469) to it.name,
                StringDecoder.decode(31468) to it.language,
                StringDecoder.decode(31467) to false,
                StringDecoder.decode(31466) to false
            )
        }
        // Uses the selected track, or else the first one. An empty audioTracks gives 0.
        selectedAudioTrackId = (audioTracks.firstOrNull { it.isSelected }
            ?: audioTracks.firstOrNull())?.id ?: 0
        // selectedAudioTrackId is already updated when this event is sent, so selectedAudioIndex
        // matches this list.
        eventSink.sendEvent(FlutterSinkEvent.TracksUpdate(audioList))
    }

    override fun onHttpError(httpErrorStatus: Int) {
        AppLog.logError(StringDecoder.decode(31459) + httpErrorStatus)

        // Only the status number reaches Flutter, appended to a fixed prefix. For example, status
        // 404 gives that prefix followed by 404.
        eventSink.sendError(FlutterSyncError.DecodeError(StringDecoder.decode(31460) + httpErrorStatus)
        )
    }

    override fun onWarning(error: ServiceException) {
        AppLog.logError(StringDecoder.decode(31462) + error.message)
        // A missing message or status code is each replaced by the same fixed text.
        eventSink.sendError(FlutterSyncError.PlaybackError(
                error.message ?: StringDecoder.decode(31463),
                error.statusCode ?: StringDecoder.decode(31463)
            )
        )
    }

    override fun onTimeUpdated(currentTimeInMillis: Long) {
        // Stored before sending, so currentTimeInMillis always equals the last position sent.
        this.currentTimeInMillis = currentTimeInMillis
        eventSink.sendEvent(FlutterSinkEvent.PositionUpdate(currentTimeInMillis))
    }

    override fun onNetworkError(error: WrappedPlayerError) {
        AppLog.logError(StringDecoder.decode(31472) + error.errorCodeText)

        eventSink.sendError(FlutterSyncError.PlaybackError(
                error.extendedStatusText,
                error.errorCodeText
            )
        )
    }

    /**
     * The empty callbacks here and below are required by SessionEventListener, and their events
     * are ignored.
     */
    override fun onStarted() {
    }

    override fun onLoaded(duration: Long) {
    }

    override fun onSeekableTimeRangeChanged(seekableTimeRange: TimeWindow) {
        AppLog.log(StringDecoder.decode(31455) + seekableTimeRange.getDurationMs())

        // Duration updates are suppressed from SEEKING until onPaused or PLAYING.
        if (!seeking) {
            // Only the window's duration is sent, not its start or end.
            eventSink.sendEvent(FlutterSinkEvent.MediaInfoUpdate(seekableTimeRange.getDurationMs())

            )
        }
    }

    override fun onSeek(position: Long) {
    }

    override fun onFramesDropped(droppedFrames: Int) {

    }

    override fun onPaused() {
        AppLog.log(StringDecoder.decode(31456))

        // Clearing here lets duration updates resume after a seek that ends paused rather than
        // playing.
        seeking = false
    }

    override fun onTimeShifted(timeShiftMs: Long) {
    }

    override fun onBuffering() {

    }

    override fun onBufferingEnded() {
    }

    override fun onSessionEnded() {
    }

    override fun onResumed() {
    }

    override fun onFirstFrameRendered() {
    }

    override fun onBitrateChanged(bitrate: Int) {
    }

    override fun onVolumeChanged(volume: Int) {
    }

    override fun onSubtitleTrackChanged(trackId: Int) {
    }

    override fun onPlaybackSpeedChanged(position: Long, speed: Float) {
    }

    override fun frameRateChanged(frameRate: Float) {
    }

    override fun onEndOfEventMarkerReceived(markerPosition: Long) {
    }

    private fun handleKilled() {
        AppLog.log(StringDecoder.decode(31447))

    }

    private fun handleLoading() {
        AppLog.log(StringDecoder.decode(31448))
    }

    private fun handlePlaying() {
        AppLog.log(StringDecoder.decode(31450))

        // Ends the buffering shown by REBUFFERING and also ends any seek in progress.
        eventSink.sendEvent(FlutterSinkEvent.BufferUpdate(false))
        seeking = false
    }

    private fun handlePaused() {
        AppLog.log(StringDecoder.decode(31449))
    }

    private fun handleRebuffering() {
        AppLog.log(StringDecoder.decode(31451))

        // Stays true through PAUSED, because only handlePlaying sends false.
        eventSink.sendEvent(FlutterSinkEvent.BufferUpdate(true))
    }

    private fun handleFinished() {
        AppLog.log(StringDecoder.decode(31446))

        // Sent as a normal event, not endOfStream, so the sink stays open and later events are
        // still delivered.
        eventSink.sendEvent(FlutterSinkEvent.PlaybackEnded)
    }

    /**
     * ERRORED only logs. Errors reach Flutter through onPlayerError, onHttpError, onWarning and
     * onNetworkError.
     */
    private fun handleErrored() {
        AppLog.log(StringDecoder.decode(31445))

    }

    private fun handleWaiting() {
        AppLog.log(StringDecoder.decode(31453))
    }

    private fun handleSeeking() {
        AppLog.log(StringDecoder.decode(31452))
        // A plain flag, not a count, so several SEEKING states in a row are cleared by one PLAYING
        // or onPaused.
        seeking = true
    }
}
