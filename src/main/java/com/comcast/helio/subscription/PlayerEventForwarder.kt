/*
 * Turns media3 AnalyticsListener callbacks into this package's event objects and posts each one to
 * the EventSubscriptionManager. Most callbacks convert the media3 EventTime with toEventTime and
 * post a single event. A few callbacks keep state between calls. The playWhenReady and
 * lastPlaybackState fields together drive the playback-state events. The buffering flag pairs a
 * start-of-buffering post with one end-of-buffering post, and firstPlayPending lets the first-play
 * event fire once. lastFrameRate and lastValues hold back repeated format values.
 */
package com.comcast.helio.subscription

import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import java.io.IOException

class PlayerEventForwarder(private val subscriptionManager: EventSubscriptionManager) : AnalyticsListener {

    /**
     * Set when a buffering state is emitted and cleared at the next ready state, so the end of
     * each buffering spell is posted once.
     */
    private var buffering = false
    private var playWhenReady = false
    /**
     * Last posted bitrate for each media3 track type; a missing key means nothing has been posted
     * for that type yet.
     */
    private var lastValues = mutableMapOf<Int, Int>()
    /**
     * -1f is media3's no-value marker, so a value of -1 is never posted.
     */
    private var lastFrameRate = -1f

    /**
     * -1 means no playback state has arrived yet.
     */
    private var lastPlaybackState = -1
    /**
     * Stays true until the player first reaches ready with playWhenReady true; nothing sets it
     * back.
     */
    private var firstPlayPending = true

    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {
        subscriptionManager.post(MetadataEvent(eventTime.toEventTime(), metadata))
    }

    override fun onPlayWhenReadyChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, reason: Int) {
        // A change in playWhenReady is posted only when the flag really flips and a playback state
        // is already known. For example, if true arrives before any state, it is only stored, and
        // it is first reported with the next state.
        if (playWhenReady != this.playWhenReady && lastPlaybackState != -1) {
            emitPlaybackStateChange(eventTime, playWhenReady, lastPlaybackState)
        }
        // Stored even when nothing was posted.
        this.playWhenReady = playWhenReady
    }

    override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
        // A repeat of the same state is dropped.
        if (state != lastPlaybackState) {
            emitPlaybackStateChange(eventTime, playWhenReady, state)
        }
        lastPlaybackState = state
    }

    private fun emitPlaybackStateChange(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int) {
        // The previous state is read before the assignment at the end updates it. A call from
        // onPlayWhenReadyChanged therefore reports the same state as both new and previous, and
        // the first state reports -1 as previous.
        subscriptionManager.post(PlaybackStateChangedEvent(eventTime.toEventTime(), playWhenReady, PlayerState.fromExoPlayerType(playbackState), PlayerState.fromExoPlayerType(lastPlaybackState)))
        // These are media3's Player states (2 buffering, 3 ready). Idle and ended post only the
        // general event above.
        when (playbackState) {
            // buffering
            2 -> {
                buffering = true
                // A playWhenReady flip while buffering posts this start notice again.
                subscriptionManager.post(PlaybackStateChanged(true, playWhenReady, playbackState, eventTime.toEventTime()))
            }
            // ready
            3 -> {
                // The end notice is posted only if a start notice came before it. A flip while
                // already ready posts nothing here.
                if (buffering) {
                    buffering = false
                    subscriptionManager.post(PlaybackStateChanged(false, playWhenReady, playbackState, eventTime.toEventTime()))
                }
                // For example, ready with playWhenReady false posts nothing here; a later flip to
                // true calls back in with state 3 and posts the first-play event once.
                if (playWhenReady && firstPlayPending) {
                    firstPlayPending = false
                    subscriptionManager.post(EventTimeEvent(eventTime.toEventTime()))
                }
            }
        }
        // Becomes the previous state for the next event.
        lastPlaybackState = playbackState
    }

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
        // A plain PlaybackException is wrapped as it is; an ExoPlaybackException is split by its
        // type.
        val errorInfo = when (error) {
            is ExoPlaybackException -> {
                // 0: source, 1: renderer, 2: unexpected
                when (error.type) {
                    // Each getter is read only in the branch for its own type, as media3 checks
                    // the type inside these getters. Any other type becomes a warning holding an
                    // IllegalStateException.
                    0 -> ExceptionEvent(error.sourceException)
                    1 -> ExceptionFailure(error.rendererException)
                    2 -> PlaybackErrorEvent(error.unexpectedException)
                    else -> PlaybackWarningEvent(IllegalStateException(cl.i_2.a(16750)))
                }
            }
            else -> PlaybackExceptionEvent(error)
        }

        // Every player error leads to exactly one post.
        subscriptionManager.post(PlayerErrorEvent(eventTime.toEventTime(), errorInfo))
    }

    override fun onTimelineChanged(eventTime: AnalyticsListener.EventTime, reason: Int) {
        // The reason is passed on unchanged as media3's timeline change reason.
        subscriptionManager.post(EventReason(eventTime.toEventTime(), reason))
    }

    override fun onPositionDiscontinuity(eventTime: AnalyticsListener.EventTime, oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        // Reason 1 is media3's seek discontinuity. A seek puts STARTED before the discontinuity
        // event and PROCESSED after it, so subscribers see the three in that order; any other
        // reason posts only the middle event.
        if (reason == 1) {
            subscriptionManager.post(StateEvent(StateEvent.State.STARTED, eventTime.toEventTime()))
        }
        subscriptionManager.post(ReasonedEventTime(eventTime.toEventTime(), reason))
        if (reason == 1) {
            subscriptionManager.post(StateEvent(StateEvent.State.PROCESSED, eventTime.toEventTime()))
        }
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        subscriptionManager.post(TracksChanged(eventTime.toEventTime(), tracks))
    }

    override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        subscriptionManager.post(LoadCompletedEvent(eventTime.toEventTime(), loadEventInfo, mediaLoadData))
    }

    override fun onLoadStarted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
        // Load starts post MediaLoadEvent2, which is a different type from the MediaLoadEvent used
        // for frame rate changes below.
        subscriptionManager.post(MediaLoadEvent2(eventTime.toEventTime(), loadEventInfo, mediaLoadData))
    }

    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {

        val format = mediaLoadData.trackFormat
        // Load data with no track format posts nothing.
        if (format != null) {

            // this is to catch frame rate changes
            if (format.frameRate != -1f && format.frameRate != lastFrameRate) {
                // For example, 30 then 30 posts once and 25 posts again. A -1 neither posts nor
                // resets the stored rate.
                subscriptionManager.post(MediaLoadEvent(eventTime.toEventTime(), mediaLoadData))
                // Unlike bitrate, frame rate is one value shared by all track types.
                lastFrameRate = format.frameRate
            }

            // this is to catch bitrate changes of track types
            format.bitrate.let {
                // The last bitrate is kept per mediaLoadData.trackType, and a new key compares against
                // null, so it always posts. For example, 800000 then 800000 posts once, and
                // 1200000 afterwards posts again.
                if (it != -1 && it != lastValues[mediaLoadData.trackType]) {
                    lastValues[mediaLoadData.trackType] = it
                    subscriptionManager.post(
                        TrackBitrateChanged(eventTime.toEventTime(), it, mediaLoadData.trackType)
                    )
                }
            }
        }
    }

    override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {

        // The size fields are posted unchanged from media3's VideoSize.
        subscriptionManager.post(
            VideoSizeChanged(
                eventTime.toEventTime(),
                videoSize.width,
                videoSize.height,
                videoSize.unappliedRotationDegrees,
                videoSize.pixelWidthHeightRatio
            )
        )
    }

    override fun onLoadError(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
        // Here the event's nullable error always gets a value.
        subscriptionManager.post(LoadErrorEvent(eventTime.toEventTime(), loadEventInfo, mediaLoadData, error, wasCanceled))
    }

    override fun onIsLoadingChanged(eventTime: AnalyticsListener.EventTime, isLoading: Boolean) {
        subscriptionManager.post(LoadingEvent(eventTime.toEventTime(), isLoading))
    }

    /**
     * Not part of AnalyticsListener, so media3 does not call it. The caller supplies the buffered
     * duration and the min and max bounds in milliseconds, and they are posted as given.
     */
    fun onBufferStateChanged(eventTime: AnalyticsListener.EventTime, bufferedDurationMs: Long, minBufferMs: Long, maxBufferMs: Long) {
        subscriptionManager.post(BufferState(eventTime.toEventTime(), bufferedDurationMs, minBufferMs, maxBufferMs))
    }

    override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime, error: Exception) {
        // DRM session errors go out as their own event and do not pass through onPlayerError's
        // mapping.
        subscriptionManager.post(OptionalErrorEvent(eventTime.toEventTime(), error))
    }

    /**
     * Also reached from onPlaybackParametersChanged.
     */
    fun onPlaybackSpeedChanged(eventTime: AnalyticsListener.EventTime, speed: Float) {
        subscriptionManager.post(PlaybackSpeedChangedEvent(eventTime.toEventTime(), speed))
    }

    /**
     * media3 reports a speed change (the live speed control's adjustments too) with the playback
     * parameters; the engine's fork reported the speed alone.
     */
    override fun onPlaybackParametersChanged(eventTime: AnalyticsListener.EventTime, playbackParameters: PlaybackParameters) {
        // Only the speed is passed on; pitch is dropped.
        onPlaybackSpeedChanged(eventTime, playbackParameters.speed)
    }

    override fun onAudioSinkError(eventTime: AnalyticsListener.EventTime, audioSinkError: Exception) {
        // Audio sink, audio codec and video codec errors all become ErrorEvent, so only the
        // exception tells them apart.
        subscriptionManager.post(ErrorEvent(eventTime.toEventTime(), audioSinkError))
    }

    override fun onAudioCodecError(eventTime: AnalyticsListener.EventTime, audioCodecError: Exception) {
        subscriptionManager.post(ErrorEvent(eventTime.toEventTime(), audioCodecError))
    }

    override fun onVideoCodecError(eventTime: AnalyticsListener.EventTime, videoCodecError: Exception) {
        subscriptionManager.post(ErrorEvent(eventTime.toEventTime(), videoCodecError))
    }

    override fun onSurfaceSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int) {
        // Unlike most events here, this one carries no event time.
        subscriptionManager.post(Dimensions(width, height))
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        // The dropped count and elapsed milliseconds are passed through, with the event time as
        // the last argument.
        subscriptionManager.post(DroppedFrames(droppedFrames, elapsedMs, eventTime.toEventTime()))
    }
}
