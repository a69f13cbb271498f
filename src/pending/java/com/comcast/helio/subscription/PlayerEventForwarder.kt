package com.comcast.helio.subscription

import androidx.media3.common.E_2
import androidx.media3.common.J_2
import androidx.media3.common.L_2.k_2
import androidx.media3.common.s0_2
import androidx.media3.common.v0_2
import androidx.media3.exoplayer.analytics.b_2
import androidx.media3.exoplayer.o_2
import androidx.media3.exoplayer.source.v_2
import androidx.media3.exoplayer.source.z_2
import java.io.IOException

/**
 * Forwards each listener callback to subscriptionManager as an event, keeping the last-seen values
 * so that repeated states, frame rates and bitrates post nothing.
 */
class PlayerEventForwarder(private val subscriptionManager: EventSubscriptionManager) : b_2 {

    private var buffering = false
    private var playWhenReady = false
    private var lastValues = mutableMapOf<Int, Int>()
    private var lastFrameRate = -1f

    /**
     * -1 means no playback state has been seen yet, and until L0 sets one, U posts nothing.
     */
    private var lastPlaybackState = -1
    /**
     * Cleared on the first ready state with playWhenReady true, so EventTimeEvent posts at most
     * once per forwarder.
     */
    private var firstPlayPending = true

    override fun M(eventTime: b_2.b_3, metadata: E_2) {
        subscriptionManager.post(MetadataEvent(eventTime.toEventTime(), metadata))
    }

    override fun U(eventTime: b_2.b_3, playWhenReady: Boolean, reason: Int) {
        // Posts only on a real change once a state is known; this call carries no state, so the
        // last one is reused.
        if (playWhenReady != this.playWhenReady && lastPlaybackState != -1) {
            emitPlaybackStateChange(eventTime, playWhenReady, lastPlaybackState)
        }
        // Stored even when nothing posts, so a later state change carries the current flag.
        this.playWhenReady = playWhenReady
    }

    override fun L0(eventTime: b_2.b_3, state: Int) {
        if (state != lastPlaybackState) {
            emitPlaybackStateChange(eventTime, playWhenReady, state)
        }
        lastPlaybackState = state
    }

    private fun emitPlaybackStateChange(eventTime: b_2.b_3, playWhenReady: Boolean, playbackState: Int) {
        // Posted before lastPlaybackState is updated, so the stored value is still the previous
        // state; when called from U, both states are equal.
        subscriptionManager.post(PlaybackStateChangedEvent(eventTime.toEventTime(), playWhenReady, PlayerState.fromType(playbackState), PlayerState.fromType(lastPlaybackState)))
        when (playbackState) {
            // buffering
            2 -> {
                buffering = true
                subscriptionManager.post(PlaybackStateChanged(true, playWhenReady, playbackState, eventTime.toEventTime()))
            }
            // ready
            3 -> {
                // The buffering-end event posts only after a buffering state posted the start, so
                // starts and ends stay paired.
                if (buffering) {
                    buffering = false
                    subscriptionManager.post(PlaybackStateChanged(false, playWhenReady, playbackState, eventTime.toEventTime()))
                }
                if (playWhenReady && firstPlayPending) {
                    firstPlayPending = false
                    subscriptionManager.post(EventTimeEvent(eventTime.toEventTime()))
                }
            }
        }
        lastPlaybackState = playbackState
    }

    override fun P(eventTime: b_2.b_3, error: J_2) {
        // An unrecognised Y2 value posts a warning instead of throwing, so subscribers still
        // receive an error event.
        val errorInfo = when (error) {
            is o_2 -> {
                // 0: source, 1: renderer, 2: unexpected
                when (error.Y2) {
                    0 -> ExceptionEvent(error.q())
                    1 -> ExceptionFailure(error.p())
                    2 -> PlaybackErrorEvent(error.r())
                    else -> PlaybackWarningEvent(IllegalStateException(cl.i_2.a(16750)))
                }
            }
            else -> PlaybackExceptionEvent(error)
        }

        subscriptionManager.post(PlayerErrorEvent(eventTime.toEventTime(), errorInfo))
    }

    override fun o0(eventTime: b_2.b_3, reason: Int) {
        subscriptionManager.post(EventReason(eventTime.toEventTime(), reason))
    }

    override fun z0(eventTime: b_2.b_3, oldPosition: k_2, newPosition: k_2, reason: Int) {
        // For reason 1, ReasonedEventTime is bracketed by STARTED before and PROCESSED after;
        // other reasons post it alone.
        if (reason == 1) {
            subscriptionManager.post(StateEvent(StateEvent.State.STARTED, eventTime.toEventTime()))
        }
        subscriptionManager.post(ReasonedEventTime(eventTime.toEventTime(), reason))
        if (reason == 1) {
            subscriptionManager.post(StateEvent(StateEvent.State.PROCESSED, eventTime.toEventTime()))
        }
    }

    override fun s1(eventTime: b_2.b_3, tracks: s0_2) {
        subscriptionManager.post(TracksChanged(eventTime.toEventTime(), tracks))
    }

    override fun O1(eventTime: b_2.b_3, loadEventInfo: v_2, mediaLoadData: z_2) {
        subscriptionManager.post(LoadCompletedEvent(eventTime.toEventTime(), loadEventInfo, mediaLoadData))
    }

    override fun e0(eventTime: b_2.b_3, loadEventInfo: v_2, mediaLoadData: z_2) {
        subscriptionManager.post(MediaLoadEvent2(eventTime.toEventTime(), loadEventInfo, mediaLoadData))
    }

    override fun H1(eventTime: b_2.b_3, mediaLoadData: z_2) {

        // Without a format, this call posts nothing.
        val format = mediaLoadData.c
        if (format != null) {

            // this is to catch frame rate changes
            if (format.y2 != -1f && format.y2 != lastFrameRate) {
                subscriptionManager.post(MediaLoadEvent(eventTime.toEventTime(), mediaLoadData))
                lastFrameRate = format.y2
            }

            // this is to catch bitrate changes of track types
            format.m2.let {
                // The last bitrate is kept per mediaLoadData.b, and a new key compares against
                // null, so it always posts. For example, 800000 then 800000 posts once, and
                // 1200000 afterwards posts again.
                if (it != -1 && it != lastValues[mediaLoadData.b]) {
                    lastValues[mediaLoadData.b] = it
                    subscriptionManager.post(
                        TrackBitrateChanged(eventTime.toEventTime(), it, mediaLoadData.b)
                    )
                }
            }
        }
    }

    override fun y1(eventTime: b_2.b_3, videoSize: v0_2) {

        subscriptionManager.post(
            VideoSizeChanged(
                eventTime.toEventTime(),
                videoSize.t,
                videoSize.X,
                videoSize.Y,
                videoSize.Z
            )
        )
    }

    override fun M0(eventTime: b_2.b_3, loadEventInfo: v_2, mediaLoadData: z_2, error: IOException, wasCanceled: Boolean) {
        subscriptionManager.post(LoadErrorEvent(eventTime.toEventTime(), loadEventInfo, mediaLoadData, error, wasCanceled))
    }

    override fun r(eventTime: b_2.b_3, isLoading: Boolean) {
        subscriptionManager.post(LoadingEvent(eventTime.toEventTime(), isLoading))
    }

    override fun h0(eventTime: b_2.b_3, bufferedDurationMs: Long, minBufferMs: Long, maxBufferMs: Long) {
        subscriptionManager.post(BufferState(eventTime.toEventTime(), bufferedDurationMs, minBufferMs, maxBufferMs))
    }

    override fun p0(eventTime: b_2.b_3, error: Exception) {
        subscriptionManager.post(OptionalErrorEvent(eventTime.toEventTime(), error))
    }

    override fun r0(eventTime: b_2.b_3, speed: Float) {
        subscriptionManager.post(PlaybackSpeedChangedEvent(eventTime.toEventTime(), speed))
    }

    override fun I0(eventTime: b_2.b_3, audioSinkError: Exception) {
        subscriptionManager.post(ErrorEvent(eventTime.toEventTime(), audioSinkError))
    }

    override fun Z(eventTime: b_2.b_3, audioCodecError: Exception) {
        subscriptionManager.post(ErrorEvent(eventTime.toEventTime(), audioCodecError))
    }

    override fun E0(eventTime: b_2.b_3, videoCodecError: Exception) {
        subscriptionManager.post(ErrorEvent(eventTime.toEventTime(), videoCodecError))
    }

    override fun w0(eventTime: b_2.b_3, width: Int, height: Int) {
        // Unlike the other events, this one carries no event time.
        subscriptionManager.post(Dimensions(width, height))
    }

    override fun h1(eventTime: b_2.b_3, droppedFrames: Int, elapsedMs: Long) {
        subscriptionManager.post(DroppedFrames(droppedFrames, elapsedMs, eventTime.toEventTime()))
    }
}
