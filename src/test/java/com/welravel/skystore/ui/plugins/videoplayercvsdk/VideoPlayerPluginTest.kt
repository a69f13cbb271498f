package com.welravel.skystore.ui.plugins.videoplayercvsdk

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.nativeview.NativePlatformView
import com.comcast.helio.LocalStreamServer
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.AudioTrackRole
import com.sky.core.player.sdk.core.AliasedInjector
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.core.SdkTestContext
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.ovpService.OvpProviderBase
import com.sky.core.player.sdk.sessionController.SessionController
import com.welravel.skystore.FlutterHost
import com.welravel.skystore.player.PlayerApplication
import com.welravel.skystore.ui.plugins.videoplayercvsdk.fluttersync.BufferingEventSink
import com.welravel.skystore.ui.plugins.videoplayercvsdk.player.CvsdkSessionEventListener
import com.welravel.skystore.ui.plugins.videoplayercvsdk.player.CvsdkVideoPlayer
import com.welravel.skystore.ui.plugins.videoplayercvsdk.player.PlaybackRequest
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.LooperMode
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.lang.reflect.Proxy
import strings.StringDecoder.decode

/**
 * The video player plugin as the Dart side drives it: the host registers it on the engine (as the
 * generated registrant does), the activity attaches, and Dart creates a player for a stream of the
 * local server, listens to its events, and sends the player's calls.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class)
@LooperMode(LooperMode.Mode.PAUSED)
class VideoPlayerPluginTest {
    private lateinit var streams: LocalStreamServer
    private lateinit var engine: FlutterEngine
    private lateinit var dart: FlutterHost
    private lateinit var activity: Host

    private fun channel(method: String) = "dev.flutter.pigeon.video_player_cvsdk.CvsdkVideoPlayerApi.$method"

    private fun send(method: String, vararg args: Any?): Any? =
        dart.send(channel(method), CvsdkVideoPlayerApi.codec, args.toList())

    /**
     * CoreSDK as the plugin's player initialises it, with the test container right after: each new
     * player runs PlayerInitializer, whose CoreSDK.initialize builds a new injector, and attaches
     * its controller and creates its session in the same call, so there is no moment in between for
     * the test to hand CoreSDK the AliasedInjector (as PlaybackSessionTest does). This runs the real
     * initialize and then does just that.
     */
    @Implements(CoreSDK::class)
    class AliasingCoreSDK {
        @RealObject
        private lateinit var sdk: CoreSDK

        @Implementation
        fun initialize(configuration: PlayerConfiguration2, applicationContext: Context, videoPlatformIntegrationProvider: OvpProviderBase) {
            reflector(Real::class.java, sdk).initialize(configuration, applicationContext, videoPlatformIntegrationProvider)
            sdk.setDependencies(CoreSDK.CoreSDKDependencies(AliasedInjector(sdk.requireDependencies().coreInjector)))
        }

        @ForType(CoreSDK::class)
        interface Real {
            @Direct
            fun initialize(configuration: PlayerConfiguration2, applicationContext: Context, videoPlatformIntegrationProvider: OvpProviderBase)
        }
    }

    /** The Flutter activity, whose application context is the application as the SDK's tests hand it in. */
    class Host : FragmentActivity() {
        private val app by lazy { SdkTestContext(super.getApplicationContext()) }
        override fun getApplicationContext(): Context = app
    }

    @Before
    fun setUp() {
        streams = LocalStreamServer()
        activity = Robolectric.buildActivity(Host::class.java).setup().get()
        engine = FlutterEngine(activity)
        FlutterHost.registerWith(engine)
        engine.plugins.attachToActivity(activity)
        dart = FlutterHost(engine)
    }

    @After
    fun tearDown() {
        engine.destroy()
        streams.close()
        CoreSDK.setInstance(null)
    }

    /**
     * Dart creates a player for a stream of the local server: the plugin's player initialises
     * CoreSDK through PlayerInitializer, attaches a controller to its platform view and creates a
     * VOD session (VodRequestFactory), all with the app's own bindings. The session stops where its
     * remote configuration reads the SDK's JSON reader under a hidden tag while the module binds it
     * with none (a shared token can't join that), before it asks for the stream, and Dart's
     * createPlayer is answered with that error.
     */
    @Test
    fun dartCreatesAPlayerAndIsAnsweredWhereItsSessionStops() {
        // No asset id: no download to look for (the real decoder's fallback for a missing id is blank,
        // the stand-in's token is not, so the test sends it blank).
        val created = send("createPlayer", CreateMessage(streams.dashUrl, null, 0L, "", mapOf(), "eng")) as List<*>
        assertEquals("NotFoundException", created[0])
        assertTrue("${created[1]}", "${created[1]}".contains("Gson tagged \"${decode(21191)}\""))
        assertEquals(emptyList<String>(), streams.requests)
        // No player was made: the id names none.
        assertEquals("IllegalArgumentException", (send("pause", PlayerMessage(1L)) as List<*>)[0])
    }

    /**
     * With the test container joining what a shared token can't (the JSON reader above), Dart's
     * createPlayer makes a player whose VOD session starts (its add-ons' configuration takes
     * CoreSDK.getVersion(), the device id from the device's MediaDrm) and waits for content; Dart's
     * calls go to that session and are answered, and dispose ends the session and releases the player. (Run on,
     * the session would stop where its add-ons read a coroutine scope that the add-on injector binds
     * only as a factory, an exception that neither the SDK's listener nor Dart hears; see the README.)
     */
    @Test
    @Config(shadows = [AliasingCoreSDK::class])
    fun dartSendsTheCallsOfAPlayerWhoseSessionStartsThenDisposesIt() {
        assertEquals(listOf(PlayerMessage(1L)), send("createPlayer", CreateMessage(streams.dashUrl, null, 0L, "", mapOf(), "eng")))
        val player = PlayerMessage(1L)

        assertEquals(listOf(null), send("pause", player))
        assertEquals(listOf(null), send("seekTo", PositionMessage(1L, 2_000L)))
        assertEquals(listOf(null), send("resume", player))
        // Volume, speed and looping are Dart's now: the plugin answers them and changes nothing.
        assertEquals(listOf(null), send("setVolume", VolumeMessage(1L, 0.5)))
        assertEquals(listOf(null), send("setPlaybackSpeed", PlaybackSpeedMessage(1L, 1.5)))
        assertEquals(listOf(null), send("setLooping", LoopingMessage(1L, true)))

        assertEquals(listOf(null), send("dispose", player))
        // Disposed: the id no longer names a player.
        assertEquals("IllegalArgumentException", (send("pause", player) as List<*>)[0])
        assertEquals(emptyList<String>(), streams.requests)
    }

    @Test
    fun aPlayerWithNothingToPlayReportsADecodeErrorAndResetReleasesEveryPlayer() {
        // Neither a manifest nor a downloaded asset (blank, as the real decoder's fallbacks are).
        assertEquals(listOf(PlayerMessage(1L)), send("createPlayer", CreateMessage("", null, 0L, "", mapOf(), null)))
        val events = dart.subscribe(decode(16539) + "1")
        assertEquals(listOf<Any?>("error:" + decode(17570)), events)

        // Tokens are not taken: the plugin's NotImplementedError goes to Dart as its class name.
        assertEquals("NotImplementedError", (send("setPlaybackToken", PlaybackTokenMessage(1L, "t")) as List<*>)[0])
        // An unknown id: seekTo answers the failure through its callback.
        assertEquals("IllegalArgumentException", (send("seekTo", PositionMessage(2L, 0L)) as List<*>)[0])

        assertEquals(listOf(null), send("reset"))
        assertEquals("IllegalArgumentException", (send("dispose", PlayerMessage(1L)) as List<*>)[0])
        // Ids are not reused after a reset.
        assertEquals(listOf(PlayerMessage(2L)), send("createPlayer", CreateMessage("", null, 0L, "", mapOf(), null)))
    }

    /**
     * The position Dart reads of a player is the playhead its session last reported, whatever
     * audio track is selected.
     */
    @Test
    fun aPlayersPlaybackPositionIsTheLastReportedPlayhead() {
        val sink = BufferingEventSink()
        val listener = CvsdkSessionEventListener(sink, activity)
        val player = CvsdkVideoPlayer(
            EventChannel(engine.dartExecutor.binaryMessenger, "position-test"),
            PlaybackRequest("", "", 0L, "", ""), NativePlatformView(activity), activity, sink,
            sessionEventListener = listener, convivaConfig = null
        )
        val german = AudioTrackMetaData(4, "Audio de", "de", 128_000, isSelected = true, mediaCharacteristics = AudioTrackRole.newEmptySet())
        listener.onTracksChanged(listOf(german), listOf())
        listener.onTimeUpdated(5_000)

        assertEquals(5_000L, player.playbackPosition)
    }

    /** A subtitle track selected and then deselected: the session turns subtitles off and leaves the audio as it is. */
    @Test
    fun deselectingASubtitleTrackTurnsSubtitlesOff() {
        val sink = BufferingEventSink()
        val player = CvsdkVideoPlayer(
            EventChannel(engine.dartExecutor.binaryMessenger, "track-test"),
            PlaybackRequest("", "", 0L, "", ""), NativePlatformView(activity), activity, sink,
            sessionEventListener = CvsdkSessionEventListener(sink, activity), convivaConfig = null
        )
        val calls = mutableListOf<String>()
        val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SessionController::class.java)) { _, method, args ->
            calls.add(method.name + (args?.toList() ?: emptyList<Any?>())); null
        }
        CvsdkVideoPlayer::class.java.getDeclaredField("playerSession").apply { isAccessible = true }.set(player, session)

        player.selectTrack(3L)
        player.deselectTrack(3L)
        assertEquals(listOf("selectSubtitle[3]", "disableSubtitles[]"), calls)
    }
}
