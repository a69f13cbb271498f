/*
 * Feeds media3 AnalyticsListener callbacks straight into a PlayerEventForwarder and records
 * everything it posts through a stub subscription manager, so each test checks the posted events'
 * types, order and fields. Each test instance has one Recorder and one forwarder, and state
 * carries over between calls within a test. errorFor clears the record before each error so that
 * it can demand exactly one posted event. The tests cover three things: how state transitions pair
 * with buffering flags, how each kind of playback exception maps to an error info, and how bitrate
 * changes are deduplicated per track type and value.
 */
package com.comcast.helio.subscription

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.MediaLoadData
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The engine's analytics listener turns media3 callbacks into the events its subscribers get. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the engine needs no app of its own
class PlayerEventForwarderTest {

    /**
     * The tests read only what is posted, so the subscription and release methods are no-ops and
     * events simply pile up in order.
     */
    private class Recorder : EventSubscriptionManager {
        val events = mutableListOf<Event>()
        override fun post(event: Event) { events.add(event) }
        override fun <T : Event> subscribeOnce(eventType: Class<T>, subscription: (T) -> Unit) {}
        override fun <T : Event> subscribe(eventType: Class<T>, subscription: (T) -> Unit) {}
        override fun release() {}
    }

    private val recorder = Recorder()
    private val forwarder = PlayerEventForwarder(recorder)
    /**
     * One fixed EventTime with empty timelines and zero positions is passed to every callback, and
     * no assertion checks a time value.
     */
    private val time = AnalyticsListener.EventTime(
        1L, Timeline.EMPTY, 0, null, 0L, Timeline.EMPTY, 0, null, 0L, 0L
    )

    /**
     * Clearing first makes single() throw unless this one error posts exactly one event, and the
     * cast requires that event to be a PlayerErrorEvent, whose mapped error info is returned.
     */
    private fun errorFor(error: PlaybackException): PlayerErrorInfo {
        recorder.events.clear()
        forwarder.onPlayerError(time, error)
        return (recorder.events.single() as PlayerErrorEvent).error
    }

    @Test
    fun stateChangesPairBufferingAndPostTheFirstPlayOnce() {
        // playWhenReady changes before any playback state has arrived, and the forwarder posts
        // nothing for it.
        forwarder.onPlayWhenReadyChanged(time, true, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
        assertTrue("no state known yet, nothing posts", recorder.events.isEmpty())

        // Five state calls give four transitions starting from IDLE, because the repeated READY is
        // not a change and posts no event.
        forwarder.onPlaybackStateChanged(time, Player.STATE_BUFFERING)
        forwarder.onPlaybackStateChanged(time, Player.STATE_READY)
        forwarder.onPlaybackStateChanged(time, Player.STATE_READY)
        forwarder.onPlaybackStateChanged(time, Player.STATE_BUFFERING)
        forwarder.onPlaybackStateChanged(time, Player.STATE_READY)

        val changes = recorder.events.filterIsInstance<PlaybackStateChangedEvent>()
        assertEquals(
            listOf(PlayerState.IDLE to PlayerState.BUFFERING, PlayerState.BUFFERING to PlayerState.READY,
                PlayerState.READY to PlayerState.BUFFERING, PlayerState.BUFFERING to PlayerState.READY),
            changes.map { it.previousPlaybackState to it.newPlaybackState }
        )
        // Alongside each transition a PlaybackStateChanged event flags buffering on entering
        // BUFFERING and clears it on READY, which gives true, false, true, false.
        assertEquals(listOf(true, false, true, false),
            recorder.events.filterIsInstance<PlaybackStateChanged>().map { it.isBuffering })
        // READY is entered twice, yet only one EventTimeEvent is posted across the whole sequence.
        assertEquals(1, recorder.events.count { it is EventTimeEvent })

        // A pause in READY posts the current state again with the new flag.
        recorder.events.clear()
        forwarder.onPlayWhenReadyChanged(time, false, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
        // single() requires the pause to post exactly one event, and it must be a state change
        // that keeps READY.
        val pause = recorder.events.single() as PlaybackStateChangedEvent
        assertEquals(false, pause.playWhenReady)
        assertEquals(PlayerState.READY, pause.newPlaybackState)
    }

    @Test
    fun playbackErrorsMapByType() {
        val io = IOException("source")
        // A source error maps to ExceptionEvent, and the event carries the original IOException
        // cause rather than the wrapping playback exception.
        val source = errorFor(ExoPlaybackException.createForSource(io, PlaybackException.ERROR_CODE_IO_UNSPECIFIED))
        assertTrue(source is ExceptionEvent)
        assertEquals(io, source.exception)

        // A renderer failure maps to ExceptionFailure; only its type is checked here.
        val renderer = errorFor(ExoPlaybackException.createForRenderer(
            IllegalStateException("codec"), "video", 0, null, C.FORMAT_HANDLED, false,
            PlaybackException.ERROR_CODE_DECODING_FAILED))
        assertTrue(renderer is ExceptionFailure)

        // An unexpected internal error maps to PlaybackErrorEvent.
        val unexpected = errorFor(ExoPlaybackException.createForUnexpected(
            IllegalArgumentException("bug"), PlaybackException.ERROR_CODE_UNSPECIFIED))
        assertTrue(unexpected is PlaybackErrorEvent)

        // A remote error maps to a warning rather than to one of the failure types above.
        assertTrue(errorFor(ExoPlaybackException.createForRemote("cast")) is PlaybackWarningEvent)

        // A plain PlaybackException that is not an ExoPlaybackException maps to
        // PlaybackExceptionEvent, which keeps the very same instance.
        val plain = PlaybackException("other", null, PlaybackException.ERROR_CODE_TIMEOUT)
        val mapped = errorFor(plain)
        assertTrue(mapped is PlaybackExceptionEvent)
        assertEquals(plain, mapped.exception)
    }

    @Test
    fun bitrateChangesPostOncePerTrackTypeAndValue() {
        // Average and peak bitrate are set to the same value, so the expected numbers hold
        // whichever of the two the forwarder reads.
        fun load(type: Int, bitrate: Int) = forwarder.onDownstreamFormatChanged(time, MediaLoadData(
            C.DATA_TYPE_MEDIA, type, Format.Builder().setAverageBitrate(bitrate).setPeakBitrate(bitrate).build(),
            C.SELECTION_REASON_UNKNOWN, null, 0L, 1000L))
        load(C.TRACK_TYPE_VIDEO, 800_000)
        // The repeated video load at 800000 posts nothing, because the same value was already
        // posted for that track type.
        load(C.TRACK_TYPE_VIDEO, 800_000)
        // Audio at the same 800000 still posts, because the deduplication is keyed by track type
        // as well as by value.
        load(C.TRACK_TYPE_AUDIO, 800_000)
        load(C.TRACK_TYPE_VIDEO, 1_200_000)
        // A load with no format posts no bitrate event, so the expected list stays at three
        // entries.
        forwarder.onDownstreamFormatChanged(time, MediaLoadData(C.DATA_TYPE_MEDIA))

        assertEquals(
            listOf(C.TRACK_TYPE_VIDEO to 800_000, C.TRACK_TYPE_AUDIO to 800_000, C.TRACK_TYPE_VIDEO to 1_200_000),
            recorder.events.filterIsInstance<TrackBitrateChanged>().map { it.trackType to it.bitrate }
        )
    }
}
