package com.welravel.skystore.storecastapi

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.mediarouter.media.MediaRouteDescriptor
import androidx.mediarouter.media.MediaRouteProvider
import androidx.mediarouter.media.MediaRouteProviderDescriptor
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.welravel.skystore.FlutterHost
import com.welravel.skystore.player.PlayerApplication
import com.welravel.skystore.storecastapi.castchannel.BelnoRenChannel
import com.welravel.skystore.storecastapi.listeners.BelnorenMediaRouterListener
import com.welravel.skystore.storecastapi.utils.AnalyticsMetadataProvider
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import strings.StringDecoder.decode

/**
 * The Cast plugin as the host registers it (FlutterHost) and the Dart side calls it. The Cast
 * framework's CastContext and CastSession live in Google Play services (a dynamite module loaded
 * from the services' package), which Robolectric has not: they throw as they are made. So the jobs
 * that start with CastContext (initialise, loading media on the session, the heartbeat) can't run
 * here; device discovery runs through the real MediaRouter with a route provider publishing a Cast
 * device, and the receiver channel, codec and options through their own classes. Session start and
 * end: BelnorenSessionTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class) // the manifest's MobileMainApp extends it, once it is in the build
class BelnorenPluginTest {
    private val apiSuffix = decode(14624) + decode(14607)
    private val observerSuffix = decode(27681) + decode(27672)
    private val getDeviceList = decode(14628) + apiSuffix
    private val loadMedia = decode(14631) + apiSuffix
    private val connectToDevice = decode(14629) + apiSuffix
    private val deviceListDidChange = decode(27683) + observerSuffix
    private val chromecastIdentifier = decode(27692) + decode(27690) + decode(27672)
    private val deviceAvailable = "dev.flutter.pigeon.belnoren_cast.BelnoRenAnalyticsObserver.sendCastDeviceAvailableEvent"
    private val codec = MessagesPigeonCodec()

    private lateinit var context: Context
    private lateinit var engine: FlutterEngine
    private lateinit var dart: FlutterHost
    private lateinit var messenger: BinaryMessenger
    private val callbacks = mutableListOf<MediaRouter.Callback>()

    private val metadata = object : AnalyticsMetadataProvider {
        override fun title() = "Title"
        override fun modelName() = "Chromecast Ultra"
        override fun isRented() = false
        override fun hasDiscoveredDevices() = "true"
    }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        engine = FlutterEngine(context)
        FlutterHost.registerWith(engine)
        dart = FlutterHost(engine)
        messenger = engine.o().o()
        // Makes the framework's media router, which the androidx router's system provider uses.
        context.getSystemService(Context.MEDIA_ROUTER_SERVICE)
    }

    @After
    fun tearDown() {
        callbacks.forEach { MediaRouter.getInstance(context).removeCallback(it) }
    }

    /** A Cast device as the Cast route provider describes it (its constructor is not public). */
    private fun castDevice(id: String, name: String, capabilities: Int): CastDevice {
        val constructor = CastDevice::class.java.declaredConstructors.single()
        constructor.isAccessible = true
        return constructor.newInstance(
            id, null, name, "Chromecast Ultra", "1.0", 8009, emptyList<Any>(), capabilities, 0,
            null, null, 0, null, null, null, false, null
        ) as CastDevice
    }

    /** Publishes routes to the router, as the Cast framework's provider does once discovery runs. */
    private class Provider(context: Context) : MediaRouteProvider(context) {
        fun publish(vararg routes: MediaRouteDescriptor) {
            descriptor = MediaRouteProviderDescriptor.Builder().addRoutes(routes.toList()).build()
        }
    }

    private fun route(id: String, name: String, device: CastDevice?): MediaRouteDescriptor {
        val extras = Bundle()
        device?.putInBundle(extras)
        val filter = IntentFilter().apply { addCategory(CastMediaControlIntent.categoryForCast("00000000")) }
        return MediaRouteDescriptor.Builder(id, name).setExtras(extras).addControlFilter(filter).build()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun discoveredCastDeviceReachesDartAsDeviceListAndAvailableEvent() {
        val lists = dart.listen(deviceListDidChange, codec, listOf<Any?>())
        val available = dart.listen(deviceAvailable, codec, listOf<Any?>())
        val castRoutes = mutableSetOf<MediaRouter.RouteInfo>()
        val listener = BelnorenMediaRouterListener(
            BelnoRenManagerObserver(messenger), BelnoRenAnalyticsObserver(messenger), metadata, castRoutes
        )
        val router = MediaRouter.getInstance(context)
        val selector = MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast("00000000")).build()
        router.addCallback(selector, listener, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
        callbacks.add(listener)

        val provider = Provider(context)
        router.addProvider(provider)
        // A speaker-only Cast device and a route that is no Cast device are not offered.
        provider.publish(
            route("tv", "Living Room TV", castDevice("dev-1", "Living Room TV", CastDevice.CAPABILITY_VIDEO_OUT)),
            route("speaker", "Kitchen", castDevice("dev-2", "Kitchen", CastDevice.CAPABILITY_AUDIO_OUT)),
            route("other", "Other", null),
        )
        idle()

        val tv = router.routes.single { it.name == "Living Room TV" }
        assertEquals(listOf(listOf(listOf(BelnoRenDeviceItemDto(tv.id, "Living Room TV", tv.id)))), lists)
        assertEquals(listOf(listOf(mapOf(decode(27048) to "Chromecast Ultra", decode(27049) to "true"))), available)
        assertEquals(setOf(tv), castRoutes)

        // The device goes away: the list is sent again, now empty; no second available event.
        provider.publish(route("speaker", "Kitchen", castDevice("dev-2", "Kitchen", CastDevice.CAPABILITY_AUDIO_OUT)))
        idle()
        assertEquals(listOf(listOf(listOf<Any?>())), lists.drop(1))
        assertEquals(1, available.size)
        assertTrue(castRoutes.isEmpty())
        router.removeProvider(provider)
        idle()
    }

    @Test
    fun getDeviceListBeforeAnyDeviceRepliesAnError() {
        val reply = dart.send(getDeviceList, codec, null) as List<*>
        assertEquals(3, reply.size)
        assertEquals("Exception", reply[0])
        assertEquals("java.lang.Exception: " + decode(28236), reply[1])
    }

    @Test
    fun connectToADeviceTheRouterDoesNotKnowRepliesAnError() {
        val reply = dart.send(connectToDevice, codec, listOf(BelnoRenDeviceItemDto("gone", "Bedroom TV", "gone"))) as List<*>
        assertEquals("Exception", reply[0])
        assertEquals("java.lang.Exception: " + decode(28222) + "Bedroom TV", reply[1])
    }

    @Test
    fun loadMediaWithoutCastContextRepliesTheErrorAndOpensNoController() {
        val asset = SSMAsset("Title", mapOf(), "Short", null, true)
        val video = SSMVideo("http://127.0.0.1:8099/v.mpd", "http://127.0.0.1:8099/l", "widevine", false, 5400L, 42L)
        val reply = dart.send(loadMedia, codec, listOf(asset, video)) as List<*>
        assertEquals(3, reply.size)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun platformVersionAnswersAndOtherMethodsAreNotImplemented() {
        val answer = dart.invoke(decode(28270), decode(28276), null)
        assertEquals(decode(28277) + Build.VERSION.RELEASE, answer.value)
        assertTrue(dart.invoke(decode(28270), "other", null).isNotImplemented)
    }

    @Test
    fun receiverIndividualizeMessageSendsTheDeviceIdentifierToDart() {
        val identifiers = dart.listen(chromecastIdentifier, codec, listOf<Any?>())
        val config = SSMConfig(
            "00000000", true, true,
            SSMConvivaSettings(null, "key", "player", "instance", "app"),
            SSMAnalyticsMetadata(mapOf(), "viewer")
        )
        val channel = BelnoRenChannel(BelnoRenManagerObserver(messenger), config)
        val device = castDevice("dev-1", "TV", CastDevice.CAPABILITY_VIDEO_OUT)

        channel.onMessageReceived(device, "ns", """{"type":"INDIVIDUALIZE","deviceId":"receiver-7"}""")
        // A playback error is only logged.
        channel.onMessageReceived(device, "ns", """{"type":"PLAYBACK_ERROR","code":3}""")
        assertEquals(listOf(listOf("receiver-7")), identifiers)
    }

    @Test
    fun observerCallbacksGiveDartErrorsAndMissingListeners() {
        val observer = BelnoRenManagerObserver(messenger)
        val results = mutableListOf<Result<Unit>>()

        observer.didEndPlayback { results.add(it) }
        dart.listen(decode(27706) + decode(27704) + decode(27672), codec, listOf("bad", "rejected", null))
        observer.updatePlaybackTime(90L) { results.add(it) }

        val missing = results[0].exceptionOrNull() as FlutterError
        assertEquals(decode(27001), missing.code)
        val rejected = results[1].exceptionOrNull() as FlutterError
        assertEquals("bad", rejected.code)
        assertEquals("rejected", rejected.message)
    }

    @Test
    fun codecCarriesTheDtosAndDropsUnknownStates() {
        val device = BelnoRenDeviceItemDto("dev-1", "TV", "dev-1")
        val error = BelnoRenErrorDto(2005, "type", "message")
        assertEquals(listOf(device, error), codec.decodeMessage(codec.encodeMessage(listOf(device, error))))

        // A state comes as tag 129 and its raw value as a 64-bit int: 2 is CONNECTED, 9 is none.
        fun state(raw: Byte) = codec.decodeMessage(
            java.nio.ByteBuffer.wrap(byteArrayOf(129.toByte(), 4, raw, 0, 0, 0, 0, 0, 0, 0))
        )
        assertEquals(BelnoRenConnectState.CONNECTED, state(2))
        assertNull(state(9))
    }

    @Test
    fun castOptionsNameTheReceiverAndTheController() {
        val options = CastOptionsProvider().getCastOptions(context)
        assertEquals("00000000", options.receiverApplicationId)
        assertEquals(
            "com.welravel.skystore.storecastapi.ui.BelnorenControllerActivity",
            options.castMediaOptions!!.expandedControllerActivityClassName
        )
    }
}
