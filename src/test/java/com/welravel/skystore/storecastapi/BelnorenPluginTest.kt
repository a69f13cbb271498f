/*
 * Drives the cast plugin from Dart's side through FlutterHost on MainActivity's Flutter engine:
 * tests send BelnoRenManagerApi calls as encoded messages and record what the plugin's observer
 * and analytics channels send back. Setup builds the activity, registers the plugin with its
 * engine, makes the host and idles the main looper. Calls then go through initialise, connect and
 * load, with idle() or idleFor letting posted work and the device's playback time advance. A test
 * that initialises sets a flag so that teardown sends dispose.
 */
package com.welravel.skystore.storecastapi

import android.os.Build
import android.os.Looper
import android.widget.TextView
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.R as CastR
import com.welravel.skystore.FlutterHost
import com.welravel.skystore.MainActivity
import com.welravel.skystore.player.PlayerApplication
import com.welravel.skystore.presentation.LocalApp
import com.welravel.skystore.storecastapi.ui.BelnorenControllerActivity
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import strings.StringDecoder.decode

/**
 * The cast plugin as the host registers it (FlutterHost) on MainActivity's engine and the Dart side
 * calls it, with the Cast device stand-in (castdevice): MainActivity starts the Cast context, which
 * finds the device "Living Room TV"; its receiver app and player answer the session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class) // the manifest's MobileMainApp extends it, once it is in the build
class BelnorenPluginTest {
    /**
     * Each manager channel is a method piece plus the shared api suffix, and each observer channel
     * is two pieces plus the shared observer suffix; changing a shared piece changes every channel
     * built from it.
     */
    private val api = decode(14624) + decode(14607)
    private val initialise = decode(14626) + api
    private val dispose = decode(14627) + api
    private val getDeviceList = decode(14628) + api
    private val connectToDevice = decode(14629) + api
    private val disconnectFromDevice = decode(14630) + api
    private val loadMedia = decode(14631) + api
    private val observer = decode(27672)
    private val deviceListDidChange = decode(27683) + decode(27681) + observer
    private val sessionDidChange = decode(27702) + decode(27700) + observer
    private val chromecastIdentifier = decode(27692) + decode(27690) + observer
    private val updatePlaybackTime = decode(27706) + decode(27704) + observer
    private val didEndPlayback = decode(27687) + decode(27685) + observer
    private val analytics = "dev.flutter.pigeon.belnoren_cast.BelnoRenAnalyticsObserver."

    /** Dart's reading of the messages: a connection state's index arrives as a Dart int. */
    private val codec = object : MessagesPigeonCodec() {
        // Tag 129 marks a connection state: its value is read, cast to Int and mapped through
        // ofRaw, and a null value stays null.
        override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
            if (type == 129.toByte()) {
                (readValue(buffer) as Int?)?.let { BelnoRenConnectState.ofRaw(it) }
            } else {
                super.readValueOfType(type, buffer)
            }
    }

    private val asset = SSMAsset("The Long Harbour", mapOf(), "A ferry captain's last crossing.", SSMPackShotImage(200L, 300L, "http://127.0.0.1:8099/images/m-1001.jpg"), true)
    /**
     * The last two numbers, 6120 and 42, show on the controller as 1:42:00 and 00:42, and 42 is
     * the first reported time, so they act as the length and the resume point in seconds.
     */
    private val video = SSMVideo("http://127.0.0.1:8099/media/m-1001.m3u8", "http://127.0.0.1:8099/api/licence", "widevine", false, 6120L, 42L)

    private lateinit var activity: MainActivity
    private lateinit var dart: FlutterHost
    /**
     * Set by initialiseForTheApp, so teardown disposes only a plugin that was initialised.
     */
    private var initialised = false

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FlutterHost.registerWith(activity.flutterEngine)
        dart = FlutterHost(activity.flutterEngine)
        idle()
    }

    @After
    fun tearDown() {
        // ends the session and the heartbeat, and leaves the router
        if (initialised) call(dispose, null)
        idle()
    }

    /**
     * idle() runs the main looper's tasks that are due now without moving its clock; idleFor also
     * moves the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Dart's call of a BelnoRenManagerApi method (its arguments in a list, or null) and its reply. */
    private fun call(channel: String, arguments: List<Any?>?): Any? = dart.send(channel, codec, arguments)

    /** What Dart hears on a channel of the plugin's observers. */
    private fun heard(channel: String) = dart.listen(channel, codec, listOf<Any?>())

    /** Dart's initialise, with the app's receiver in its configuration, and its reply. */
    private fun initialiseForTheApp(): List<*> {
        // The flag is set before the call, so teardown disposes even if initialise fails.
        initialised = true
        // The receiver app id comes from the app's own string resource, so the config names the
        // receiver the app uses.
        val config = SSMConfig(
            activity.getString(R.string.cast_app_id), true, true,
            SSMConvivaSettings("https://127.0.0.1/conviva", "customer-key", "player", "instance", "Store"),
            SSMAnalyticsMetadata(mapOf(), "viewer")
        )
        return call(initialise, listOf(config)) as List<*>
    }

    private fun device() = (initialiseForTheApp()[0] as List<*>).single() as BelnoRenDeviceItemDto

    private fun connect() {
        call(connectToDevice, listOf(device()))
        // Idling lets the session callbacks posted to the main looper run before the test reads
        // what was heard.
        idle()
    }

    /** The heartbeat's first report, which its timer thread posts to the main looper. */
    private fun heartbeat(times: List<Any?>) = LocalApp.await({ times.isNotEmpty() }, "a heartbeat")

    @Test
    fun initialiseListsTheDevice() {
        // Listening starts before initialise so that the list it sends is recorded.
        val lists = heard(deviceListDidChange)

        val reply = initialiseForTheApp()

        // The route's id fills the first and third fields of the expected DTO, matching what the
        // plugin reports for that route.
        val tv = MediaRouter.getInstance(activity).routes.single { it.name == "Living Room TV" }
        val devices = listOf(BelnoRenDeviceItemDto(tv.id, "Living Room TV", tv.id))
        assertEquals(listOf(devices), reply)
        // Each heard message is a list of arguments, so the device list is wrapped once more than
        // in the reply.
        assertEquals(listOf(listOf(devices)), lists)
    }

    @Test
    fun connectToDeviceStartsTheSessionAndTheReceiverIdentifiesItself() {
        val sessions = heard(sessionDidChange)
        val connected = heard(analytics + "sendCastDeviceConnectedEvent")
        val identifiers = heard(chromecastIdentifier)
        val device = device()

        // A void call that succeeds replies with a one-element list holding null.
        assertEquals(listOf(null), call(connectToDevice, listOf(device)))
        idle()

        val session = CastContext.getSharedInstance(activity).sessionManager.currentCastSession!!
        val states = sessions.map { ((it as List<*>)[0] as BelnoRenSessionDto) }
        // The states must be exactly connecting then connected; a duplicate report would add an
        // entry and fail the comparison.
        assertEquals(listOf(BelnoRenConnectState.CONNECTING, BelnoRenConnectState.CONNECTED), states.map { it.connectionState })
        assertEquals(session.sessionId, states.last().sessionID)
        assertEquals("Living Room TV", states.last().device!!.friendlyName)
        assertEquals(listOf(listOf(mapOf(decode(12742) to "Chromecast Ultra"))), connected)
        // the channel's set-up went out on its namespace, and the receiver's answer came back on it
        assertEquals(listOf(listOf(session.castDevice!!.deviceId)), identifiers)
    }

    @Test
    fun initialisingAgainAfterDisposeReportsEachSessionChangeOnce() {
        val sessions = heard(sessionDidChange)
        initialiseForTheApp()
        call(dispose, null)
        idle()

        // connect initialises a second time on the same engine; if the first initialise's
        // reporting had outlived dispose, each change would be heard twice.
        connect()

        val states = sessions.map { ((it as List<*>)[0] as BelnoRenSessionDto).connectionState }
        assertEquals(listOf(BelnoRenConnectState.CONNECTING, BelnoRenConnectState.CONNECTED), states)
    }

    @Test
    fun aPluginDetachedFromTheEngineReportsNoMoreSessionChanges() {
        val sessions = heard(sessionDidChange)
        connect()
        // The count after connecting is the baseline; nothing may be added once the plugin is
        // removed.
        val heardBefore = sessions.size

        // Removing the plugin from the engine's registry detaches it while the Cast session is
        // still live.
        activity.flutterEngine!!.plugins.remove(BelnorenPlugin::class.java)
        // The session is ended through the Cast session manager itself, not through a plugin call,
        // and true stops the receiver app too.
        CastContext.getSharedInstance(activity).sessionManager.endCurrentSession(true)
        idle()

        assertEquals(heardBefore, sessions.size)
    }

    @Test
    fun loadMediaPlaysOnTheDeviceAndOpensTheController() {
        val played = heard(analytics + "sendCastPlayEvent")
        val times = heard(updatePlaybackTime)
        connect()

        assertEquals(listOf(null), call(loadMedia, listOf(asset, video)))

        // The first report starts on a timer thread, so the test waits for the list to fill rather
        // than idling for a fixed time.
        heartbeat(times)
        // The first report is the video's resume point, 42, before any play.
        assertEquals(listOf(listOf(42L)), times)
        // the device buffers, then plays the media from the resume point
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val client = CastContext.getSharedInstance(activity).sessionManager.currentCastSession!!.remoteMediaClient!!
        assertEquals(video.deliveryFilePath, client.mediaInfo!!.contentId)
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, client.playerState)
        // the controller that the plugin starts shows it: its device, position and length
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The plugin started the controller itself; its intent names the controller class.
        assertEquals(BelnorenControllerActivity::class.java.name, started.component!!.className)
        val controller = Robolectric.buildActivity(BelnorenControllerActivity::class.java, started).setup().get()
        idle()
        assertEquals("Casting to Living Room TV", controller.findViewById<TextView>(CastR.id.status_text).text.toString())
        // Here a time under an hour shows as mm:ss and a longer one as h:mm:ss: 42 s gives 00:42
        // and 6120 s gives 1:42:00.
        assertEquals("00:42", controller.findViewById<TextView>(CastR.id.start_text).text.toString())
        assertEquals("1:42:00", controller.findViewById<TextView>(CastR.id.end_text).text.toString())
        // The play event's map has three entries: the device model, one decoded value under a
        // decoded key, and the asset's title.
        assertEquals(
            listOf(listOf(mapOf(decode(28262) to "Chromecast Ultra", decode(28265) to decode(28263), decode(28266) to "The Long Harbour"))),
            played
        )
    }

    @Test
    fun disconnectFromDeviceEndsThePlaybackAndTheSession() {
        val sessions = heard(sessionDidChange)
        val disconnected = heard(analytics + "sendCastDeviceDisconnectedEvent")
        val times = heard(updatePlaybackTime)
        val ended = heard(didEndPlayback)
        // The four listeners are opened before connect, so everything from the first change to the
        // last playback time is recorded.
        connect()
        call(loadMedia, listOf(asset, video))
        heartbeat(times)
        // the device plays on: half a second's buffering, then 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30500))

        // The 30.5 s splits into half a second of buffering and then 30 s of play, so the last
        // time sent is 42 plus 30, which is 72.
        assertEquals(listOf(null), call(disconnectFromDevice, null))
        idle()

        // the heartbeat's last report, as playback ends: the position after 30 s of play
        assertEquals(listOf(72L), times.last())
        assertEquals(1, ended.size)
        assertEquals(BelnoRenConnectState.DISCONNECTED, ((sessions.last() as List<*>)[0] as BelnoRenSessionDto).connectionState)
        assertEquals(1, disconnected.size)
        assertNull(CastContext.getSharedInstance(activity).sessionManager.currentCastSession)
    }

    @Test
    fun getDeviceListBeforeInitialiseRepliesAnError() {
        // A Pigeon error reply is a list of code, message and details; here the code is the
        // exception's class name and the details are not checked.
        val reply = call(getDeviceList, null) as List<*>
        assertEquals(3, reply.size)
        assertEquals("Exception", reply[0])
        // The message is the exception's toString: its class name, then the decoded text.
        assertEquals("java.lang.Exception: " + decode(28236), reply[1])
    }

    @Test
    fun connectToADeviceTheRouterDoesNotKnowRepliesAnError() {
        initialiseForTheApp()
        // A device id with no route in the router: the call fails and no session starts.
        val reply = call(connectToDevice, listOf(BelnoRenDeviceItemDto("gone", "Bedroom TV", "gone"))) as List<*>
        assertEquals("Exception", reply[0])
        assertEquals("java.lang.Exception: " + decode(28222) + "Bedroom TV", reply[1])
        assertNull(CastContext.getSharedInstance(activity).sessionManager.currentCastSession)
    }

    @Test
    fun platformVersionAnswersAndOtherMethodsAreNotImplemented() {
        // invoke, unlike send, gets a method-call result: the channel and method names are decoded
        // strings, and the answer is a decoded prefix followed by the Android release.
        val answer = dart.invoke(decode(28270), decode(28276), null)
        assertEquals(decode(28277) + Build.VERSION.RELEASE, answer.value)
        assertTrue(dart.invoke(decode(28270), "other", null).isNotImplemented)
    }

    @Test
    fun codecCarriesTheDtosAndDropsUnknownStates() {
        val codec = MessagesPigeonCodec()
        val device = BelnoRenDeviceItemDto("dev-1", "TV", "dev-1")
        val error = BelnoRenErrorDto(2005, "type", "message")
        // Encoding then decoding a device DTO and an error DTO gives back equal objects in the
        // same order.
        assertEquals(listOf(device, error), codec.decodeMessage(codec.encodeMessage(listOf(device, error))))

        // A state comes as tag 129 and its raw value as a 64-bit int: 2 is CONNECTED, 9 is none.
        fun state(raw: Byte) = codec.decodeMessage(
            ByteBuffer.wrap(byteArrayOf(129.toByte(), 4, raw, 0, 0, 0, 0, 0, 0, 0))
        )
        assertEquals(BelnoRenConnectState.CONNECTED, state(2))
        assertNull(state(9))
    }
}
