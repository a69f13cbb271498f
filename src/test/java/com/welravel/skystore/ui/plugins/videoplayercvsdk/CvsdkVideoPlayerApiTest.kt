/*
 * Checks that the generated message handlers turn Dart's encoded messages into calls on a host
 * implementation and encode the replies, with no player SDK involved. Each test sends an argument
 * list through FlutterHost on the engine's binary messenger. The in-test api records what it
 * receives in calls and keeps per-player positions in milliseconds in positions, which
 * createPlayer, dispose, seekTo and the position lookups all share. A success comes back as a
 * one-element list holding the return value; a throw comes back as an error list whose first
 * element is the code.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

import com.welravel.skystore.FlutterHost
import com.welravel.skystore.player.PlayerApplication
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The video player API over the engine's messenger, as Dart calls it. Its implementation,
 * VideoPlayerPlugin, waits on the player SDK (CoreSDK, the session controller), so a recording one
 * answers here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class)
class CvsdkVideoPlayerApiTest {
    /**
     * Each api method has its own channel, named by appending the method name to this fixed
     * prefix.
     */
    private fun channel(method: String) = "dev.flutter.pigeon.video_player_cvsdk.CvsdkVideoPlayerApi.$method"

    private lateinit var engine: FlutterEngine
    private lateinit var dart: FlutterHost
    private val calls = mutableListOf<Any?>()
    /**
     * Maps player id to position in milliseconds; only createPlayer adds an entry, always under id
     * 1.
     */
    private val positions = mutableMapOf<Long, Long>()

    /**
     * Doubles as the existence check for a player id: an unknown id throws, and the handler turns
     * that into an error reply, for example "no player 9" for id 9.
     */
    private fun position(player: PlayerMessage) =
        positions[player.playerId] ?: throw IllegalArgumentException("no player " + player.playerId)

    private val api = object : CvsdkVideoPlayerApi {
        override fun reset() { positions.clear() }
        override fun createPlayer(msg: CreateMessage): PlayerMessage {
            calls.add(msg)
            // Seconds become milliseconds: the 30 sent by the first test is stored as 30000, which
            // the later "pause 30000" shows.
            positions[1L] = msg.playbackPositionSeconds * 1000
            return PlayerMessage(1L)
        }
        // Looking the id up first makes disposing an unknown id fail instead of silently removing
        // nothing.
        override fun dispose(player: PlayerMessage) { position(player); positions.remove(player.playerId) }
        override fun setLooping(msg: LoopingMessage) { calls.add(msg) }
        override fun setVolume(msg: VolumeMessage) { calls.add(msg) }
        override fun setPlaybackSpeed(msg: PlaybackSpeedMessage) { calls.add(msg) }
        // Always throws, so the test can see that a MessageException's code, message and details
        // reach Dart unchanged.
        override fun setPlaybackToken(msg: PlaybackTokenMessage) { throw MessageException("no-token", "tokens are not taken", null) }
        override fun resume(player: PlayerMessage) { calls.add("resume " + position(player)) }
        override fun pause(player: PlayerMessage) { calls.add("pause " + position(player)) }
        override fun stop(player: PlayerMessage) { calls.add("stop") }
        override fun suspend(player: PlayerMessage) { calls.add("suspend") }
        override fun getPlaybackPosition(player: PlayerMessage): Long = position(player)
        override fun seekTo(msg: PositionMessage, callback: (Result<Unit>) -> Unit) {
            // runCatching turns the lookup's exception into a failed Result, so seekTo reports
            // errors through its callback rather than by throwing; the lookup runs before the
            // store, so an unknown id never gains an entry.
            callback(runCatching { position(PlayerMessage(msg.playerId)); positions[msg.playerId] = msg.position })
        }
        override fun selectTrack(player: PlayerMessage, trackId: Long) { calls.add("select $trackId") }
        override fun deselectTrack(player: PlayerMessage, trackId: Long) { calls.add("deselect $trackId") }
        override fun onOrientationChanged(player: PlayerMessage, orientation: PlayerOrientation) { calls.add(orientation) }
        override fun setMixWithOthers(msg: MixWithOthersMessage) { calls.add(msg) }
    }

    @Before
    fun setUp() {
        engine = FlutterEngine(RuntimeEnvironment.getApplication())
        // Passing null here later removes the same handlers.
        CvsdkVideoPlayerApi.setMessageHandlers(engine.getDartExecutor().getBinaryMessenger(), api)
        dart = FlutterHost(engine)
    }

    @Test
    fun dartCreatesPlaysSeeksAndDisposesAPlayer() {
        val create = CreateMessage("http://127.0.0.1:8099/film.mpd", null, 30L, "a-1", mapOf(), "en")
        // createPlayer's reply is a one-element list holding the returned PlayerMessage.
        assertEquals(listOf(PlayerMessage(1L)), dart.send(channel("createPlayer"), CvsdkVideoPlayerApi.codec, listOf(create)))
        assertEquals(create, calls[0])

        val player = PlayerMessage(1L)
        // Paused before the seek, the recorded position is still the 30000 from createPlayer; the
        // resume after the seek records 90000.
        assertEquals(listOf(null), dart.send(channel("pause"), CvsdkVideoPlayerApi.codec, listOf(player)))
        assertEquals(listOf(null), dart.send(channel("seekTo"), CvsdkVideoPlayerApi.codec, listOf(PositionMessage(1L, 90_000L))))
        assertEquals(listOf(90_000L), dart.send(channel("getPlaybackPosition"), CvsdkVideoPlayerApi.codec, listOf(player)))
        dart.send(channel("resume"), CvsdkVideoPlayerApi.codec, listOf(player))
        dart.send(channel("setVolume"), CvsdkVideoPlayerApi.codec, listOf(VolumeMessage(1L, 0.5)))
        dart.send(channel("setPlaybackSpeed"), CvsdkVideoPlayerApi.codec, listOf(PlaybackSpeedMessage(1L, 1.5)))
        dart.send(channel("setLooping"), CvsdkVideoPlayerApi.codec, listOf(LoopingMessage(1L, true)))
        // Dart sends small ints as 32-bit: track ids and the orientation's raw number.
        dart.send(channel("selectTrack"), CvsdkVideoPlayerApi.codec, listOf(player, 3))
        // Only the raw number crosses the channel; the handler maps it back to the constant, which
        // is what calls is expected to hold.
        dart.send(channel("onOrientationChanged"), CvsdkVideoPlayerApi.codec, listOf(player, PlayerOrientation.values()[1].raw))
        assertEquals(
            listOf("pause 30000", "resume 90000", VolumeMessage(1L, 0.5), PlaybackSpeedMessage(1L, 1.5),
                LoopingMessage(1L, true), "select 3", PlayerOrientation.values()[1]),
            calls.drop(1)
        )
        assertEquals(listOf(null), dart.send(channel("dispose"), CvsdkVideoPlayerApi.codec, listOf(player)))
    }

    @Test
    fun hostErrorsAndAClearedApi() {
        // An unknown player: the thrown error goes to Dart as its class name and text.
        val paused = dart.send(channel("pause"), CvsdkVideoPlayerApi.codec, listOf(PlayerMessage(9L))) as List<*>
        // The error list starts with the exception's simple class name followed by its toString()
        // text.
        assertEquals(listOf("IllegalArgumentException", "java.lang.IllegalArgumentException: no player 9"), paused.take(2))
        val sought = dart.send(channel("seekTo"), CvsdkVideoPlayerApi.codec, listOf(PositionMessage(9L, 0L))) as List<*>
        assertEquals("IllegalArgumentException", sought[0])
        // A MessageException goes as its own code, message and details.
        assertEquals(
            listOf("no-token", "tokens are not taken", null),
            dart.send(channel("setPlaybackToken"), CvsdkVideoPlayerApi.codec, listOf(PlaybackTokenMessage(1L, "t")))
        )
        // An orientation number no constant has fails before the api runs.
        val turned = dart.send(channel("onOrientationChanged"), CvsdkVideoPlayerApi.codec, listOf(PlayerMessage(1L), 99)) as List<*>
        assertEquals("NullPointerException", turned[0])

        // With the handlers cleared nothing answers on the channel, so the send yields null rather
        // than an error list.
        CvsdkVideoPlayerApi.setMessageHandlers(engine.getDartExecutor().getBinaryMessenger(), null)
        assertNull(dart.send(channel("reset"), CvsdkVideoPlayerApi.codec, null))
    }
}
