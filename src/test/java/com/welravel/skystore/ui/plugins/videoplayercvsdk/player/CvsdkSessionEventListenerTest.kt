/*
 * Checks that the session listener turns the SDK's session callbacks into the events and errors
 * Dart reads on the player's event channel. setUp connects one BufferingEventSink to an
 * EventChannel through setUpEventChannel and hands the same sink to the listener. dartListens
 * installs a Dart-side handler that decodes each envelope into received and then sends "listen".
 * The first test fires callbacks before Dart listens and expects them delivered afterwards in
 * their original order. Expected results are FlutterSinkEvent maps and FlutterSyncError code and
 * message pairs.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.player

import android.app.Activity
import app.error.PlayerException
import app.error.ServiceException
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.AudioTrackRole
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.sessionController.SessionState
import com.welravel.skystore.player.PlayerApplication
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.BufferingEventSink
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.FlutterSinkEvent
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.FlutterSyncError
import com.welravel.skystore.ui.plugins.videoplayercvsdk.utils.setUpEventChannel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import timing.TimeWindow

/**
 * The video player's session listener: the SDK's session events reach Dart on the player's event
 * channel as the Flutter events and errors the Dart player reads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class)
class CvsdkSessionEventListenerTest {
    /**
     * The sink's EventChannel and the Dart-side handler must use this same name, or nothing
     * reaches received.
     */
    private val channel = "cvsdk_video_player/videoEvents1"
    private lateinit var engine: FlutterEngine
    private lateinit var listener: CvsdkSessionEventListener
    /** What Dart receives: event maps, or the errors as FlutterSyncError-shaped pairs. */
    private val received = mutableListOf<Any?>()

    @Before
    fun setUp() {
        engine = FlutterEngine(RuntimeEnvironment.getApplication())
        val sink = BufferingEventSink()
        setUpEventChannel(sink, EventChannel(engine.getDartExecutor().getBinaryMessenger(), channel))
        // setup() takes the Robolectric activity through its start-up lifecycle before the
        // listener gets it.
        listener = CvsdkSessionEventListener(sink, Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    /** Dart's receiveBroadcastStream().listen. */
    private fun dartListens() {
        // The Dart end of the messenger: a handler set here receives whatever the host sends on
        // the channel.
        val dart = engine.getDartExecutor().getDartSide()
        dart.setMessageHandler(channel) { message, reply ->
            received += try {
                // decodeEnvelope returns a success envelope's value and throws FlutterException
                // for an error envelope, so the catch turns errors into (code, message) pairs that
                // fit the same list.
                StandardMethodCodec.INSTANCE.decodeEnvelope(message!!)
            } catch (e: FlutterException) {
                e.code to e.message
            }
            reply.reply(null)
        }
        // The "listen" call is what makes the event channel start sending; before it the sink
        // holds events back.
        dart.send(channel, StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall("listen", null)))
    }

    /**
     * Tracks are unselected unless a test marks one, which lets the tests cover both how a
     * selected track and a default are chosen.
     */
    private fun audio(id: Int, language: String, selected: Boolean = false) =
        AudioTrackMetaData(id, "Audio $language", language, 128_000, isSelected = selected, mediaCharacteristics = AudioTrackRole.newEmptySet())

    @Test
    fun sessionEventsReachDartInOrderOnceItListens() {
        // One track change yields two events, subtitles as TracksChanged first and audio as
        // TracksUpdate second, as the expected list below shows.
        listener.onTracksChanged(listOf(audio(3, "en"), audio(4, "de", selected = true)), listOf(SubtitleTrackInfo(7, "English", "en")))
        listener.onSeekableTimeRangeChanged(TimeWindow(0, 120_000))
        listener.onTimeUpdated(5_000)
        listener.onStatusChanged(SessionState.FINISHED)

        dartListens()

        val subtitles = FlutterSinkEvent.TracksChanged(listOf(track(7, "English", "en", forced = false)))
        val audio = FlutterSinkEvent.TracksUpdate(listOf(track(3, "Audio en", "en"), track(4, "Audio de", "de")))
        assertEquals(
            listOf(subtitles, audio, FlutterSinkEvent.MediaInfoUpdate(120_000), FlutterSinkEvent.PositionUpdate(5_000), FlutterSinkEvent.PlaybackEnded)
                .map { it.toMap() },
            received
        )
        // The selected audio index is the selected track's id, 4, not its position in the list, 1.
        assertEquals(4L, listener.selectedAudioIndex)
    }

    /** A track entry as the listener builds it: id, name, language, a false flag and the forced flag. */
    private fun track(id: Int, name: String, language: String, forced: Boolean = false): Map<String, Any?> {
        // The decoded keys are paired with the values in the same order in the map below.
        val keys = listOf(31470, 31469, 31468, 31467, 31466).map { strings.StringDecoder.decode(it) }
        return mapOf(keys[0] to id, keys[1] to name, keys[2] to language, keys[3] to false, keys[4] to forced)
    }

    @Test
    fun seekingHoldsBackDurationsUntilPausedAndErrorsCarryTheirCodes() {
        dartListens()

        // SEEKING itself sends nothing; the expected list holds one MediaInfoUpdate of 60000, and
        // the later window 10000 to 70000 spans the same 60000 ms.
        listener.onStatusChanged(SessionState.SEEKING)
        listener.onSeekableTimeRangeChanged(TimeWindow(0, 60_000))
        listener.onPaused()
        listener.onSeekableTimeRangeChanged(TimeWindow(10_000, 70_000))
        // No audio selected: the first track is taken.
        listener.onTracksChanged(listOf(audio(9, "en"), audio(11, "de")), listOf())
        // A warning reaches Dart as a PlaybackError with its message, and a player error as a
        // TimeoutError carrying the player's code, E42.
        listener.onWarning(ServiceException(null, "gone"))
        listener.onPlayerError(PlayerException("E42", "stalled"))
        listener.onStatusChanged(SessionState.REBUFFERING)
        listener.onStatusChanged(SessionState.PLAYING)

        val warning = FlutterSyncError.PlaybackError(ServiceException(null, "gone").message!!, strings.StringDecoder.decode(31463))
        val timeout = FlutterSyncError.TimeoutError("stalled", code = "E42")
        assertEquals(
            listOf(
                FlutterSinkEvent.MediaInfoUpdate(60_000).toMap(),
                FlutterSinkEvent.TracksChanged(listOf()).toMap(),
                FlutterSinkEvent.TracksUpdate(listOf(track(9, "Audio en", "en"), track(11, "Audio de", "de"))).toMap(),
                warning.code to warning.message,
                timeout.code to timeout.message,
                FlutterSinkEvent.BufferUpdate(true).toMap(),
                FlutterSinkEvent.BufferUpdate(false).toMap(),
            ),
            received
        )
        // With no track selected, the first track's id, 9, is taken.
        assertEquals(9L, listener.selectedAudioIndex)
    }

    @Test
    fun playingAfterASeekLetsDurationsThroughAndNoAudioTracksStillSendTheUpdate() {
        dartListens()

        listener.onStatusChanged(SessionState.SEEKING)
        // PLAYING straight after SEEKING sends BufferUpdate(false) before anything else.
        listener.onStatusChanged(SessionState.PLAYING)
        listener.onSeekableTimeRangeChanged(TimeWindow(0, 90_000))
        // Empty track lists still send both events, each with an empty list.
        listener.onTracksChanged(listOf(), listOf())

        assertEquals(
            listOf(
                FlutterSinkEvent.BufferUpdate(false).toMap(),
                FlutterSinkEvent.MediaInfoUpdate(90_000).toMap(),
                FlutterSinkEvent.TracksChanged(listOf()).toMap(),
                FlutterSinkEvent.TracksUpdate(listOf()).toMap(),
            ),
            received
        )
    }
}
