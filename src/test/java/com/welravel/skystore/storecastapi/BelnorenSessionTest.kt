package com.welravel.skystore.storecastapi

import android.content.Context
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Status
import com.welravel.skystore.FlutterHost
import com.welravel.skystore.player.PlayerApplication
import com.welravel.skystore.storecastapi.castchannel.BelnoRenChannel
import com.welravel.skystore.storecastapi.listeners.BelnorenSessionManagerListener
import com.welravel.skystore.storecastapi.utils.AnalyticsMetadataProvider
import com.welravel.skystore.storecastapi.utils.MessageBus
import io.flutter.embedding.engine.FlutterEngine
import java.nio.ByteBuffer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strings.StringDecoder.decode

/**
 * Cast session start and end as the Cast framework reports them to the plugin's session listener,
 * and what reaches Dart and the receiver. A CastSession can't be made here (its constructor loads
 * Play services' Cast module), so the session is an instance of a subclass made without running a
 * constructor, answering the state the framework would report.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class) // the manifest's MobileMainApp extends it, once it is in the build
class BelnorenSessionTest {
    private val observerSuffix = decode(27672)
    private val sessionDidChange = decode(27702) + decode(27700) + observerSuffix
    private val analytics = "dev.flutter.pigeon.belnoren_cast.BelnoRenAnalyticsObserver."

    /** Dart's reading of the messages: a connection state's index arrives as a Dart int. */
    private val dartCodec = object : MessagesPigeonCodec() {
        override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? =
            if (type == 129.toByte()) {
                (readValue(buffer) as Int?)?.let { BelnoRenConnectState.ofRaw(it) }
            } else {
                super.readValueOfType(type, buffer)
            }
    }

    /** The state a session reports; fields are set after it is made, as no constructor runs. */
    open class ReceiverSession(context: Context) :
        CastSession(context, "category", "session", CastOptions.Builder().build(), null, null) {
        var connected = false
        var disconnected = false
        var device: CastDevice? = null
        var sent: MutableList<String>? = null
        var receivers: MutableMap<String, Cast.MessageReceivedCallback>? = null
        var removed: MutableList<String>? = null

        override fun isConnected() = connected
        override fun isConnecting() = false
        override fun isDisconnected() = disconnected
        override fun getCastDevice() = device
        override fun isMute() = false
        override fun getVolume() = 0.5
        override fun setMessageReceivedCallbacks(namespace: String, callback: Cast.MessageReceivedCallback) {
            receivers!![namespace] = callback
        }
        override fun removeMessageReceivedCallbacks(namespace: String) {
            removed!!.add(namespace)
        }
        override fun sendMessage(namespace: String, message: String): PendingResult<Status> {
            sent!!.add(message)
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS)
        }
    }

    private fun session(device: CastDevice?): ReceiverSession {
        val field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe")
        field.isAccessible = true
        val unsafe = field.get(null)
        val session = unsafe.javaClass.getMethod("allocateInstance", Class::class.java)
            .invoke(unsafe, ReceiverSession::class.java) as ReceiverSession
        session.device = device
        session.sent = mutableListOf()
        session.receivers = mutableMapOf()
        session.removed = mutableListOf()
        return session
    }

    private fun castDevice(): CastDevice {
        val constructor = CastDevice::class.java.declaredConstructors.single()
        constructor.isAccessible = true
        return constructor.newInstance(
            "dev-1", null, "Living Room TV", "Chromecast Ultra", "1.0", 8009, emptyList<Any>(),
            CastDevice.CAPABILITY_VIDEO_OUT, 0, null, null, 0, null, null, null, false, null
        ) as CastDevice
    }

    private val metadata = object : AnalyticsMetadataProvider {
        override fun title() = "Title"
        override fun modelName() = "Chromecast Ultra"
        override fun isRented() = false
        override fun hasDiscoveredDevices() = "true"
    }

    private lateinit var dart: FlutterHost
    private lateinit var listener: BelnorenSessionManagerListener
    private lateinit var sessions: List<Any?>
    private lateinit var connected: List<Any?>
    private lateinit var disconnected: List<Any?>
    private lateinit var errors: List<Any?>

    @Before
    fun setUp() {
        val engine = FlutterEngine(RuntimeEnvironment.getApplication())
        FlutterHost.registerWith(engine)
        dart = FlutterHost(engine)
        val messenger = engine.o().o()
        sessions = dart.listen(sessionDidChange, dartCodec, listOf<Any?>())
        connected = dart.listen(analytics + "sendCastDeviceConnectedEvent", dartCodec, listOf<Any?>())
        disconnected = dart.listen(analytics + "sendCastDeviceDisconnectedEvent", dartCodec, listOf<Any?>())
        errors = dart.listen(analytics + "sendCastErrorEvent", dartCodec, listOf<Any?>())
        val config = SSMConfig(
            "00000000", true, true,
            SSMConvivaSettings("https://127.0.0.1/conviva", "customer-key", "player", "instance", "Store"),
            SSMAnalyticsMetadata(mapOf(), "viewer")
        )
        val observer = BelnoRenManagerObserver(messenger)
        listener = BelnorenSessionManagerListener(
            observer, BelnoRenAnalyticsObserver(messenger), BelnoRenChannel(observer, config), metadata
        )
    }

    @Test
    fun sessionStartAndEndReachDartAndTheReceiver() {
        val session = session(castDevice())
        session.connected = true
        listener.onSessionStarted(session, "sid")

        val item = BelnoRenDeviceItemDto("dev-1", "Living Room TV", "dev-1")
        assertEquals(
            listOf(listOf(BelnoRenSessionDto(item, null, BelnoRenConnectState.CONNECTED, false, 0.5, decode(25770)))),
            sessions
        )
        assertEquals(listOf(listOf(mapOf(decode(12742) to "Chromecast Ultra"))), connected)
        // The receiver channel listens on the session and sends the set-up with the Conviva settings.
        assertEquals(1, session.receivers!!.size)
        val setup = JSONObject(session.sent!!.single())
        assertEquals("SETUP", setup.getString("type"))
        val conviva = setup.getJSONObject("payload").getJSONObject("config").getJSONObject("addons").getJSONObject("conviva")
        assertEquals("customer-key", conviva.getString("customerKey"))
        assertEquals("Store", conviva.getString("applicationName"))

        // Ending: the bus hears the session end, then the end leaves the receiver channel.
        val ending = mutableListOf<Any?>()
        MessageBus.subscribe(decode(12721)) { ending.add("ending") }
        listener.onSessionEnding(session)
        MessageBus.unsubscribe(decode(12721)) {}
        session.connected = false
        session.disconnected = true
        listener.onSessionEnded(session, 0)

        assertEquals(listOf("ending"), ending)
        // (The namespace is a hidden string; the stand-in decoder gives each call site its own token.)
        assertEquals(1, session.removed!!.size)
        assertEquals(listOf(listOf(mapOf(decode(12714) to "Chromecast Ultra"))), disconnected)
        assertEquals(BelnoRenConnectState.DISCONNECTED, (sessions.last() as List<*>).let { (it[0] as BelnoRenSessionDto).connectionState })
        assertTrue(errors.isEmpty())
    }

    @Test
    fun endsAndFailuresWithAnErrorCodeReportTheError() {
        val session = session(null)
        // Codes 2154 and 2161 end a session without an error.
        listener.onSessionEnded(session, 2154)
        listener.onSessionEnded(session, 2005)
        listener.onSessionStartFailed(session, 15)

        assertEquals(
            listOf(
                listOf(BelnoRenErrorDto(2005, decode(12716), decode(12715) + 2005)),
                listOf(BelnoRenErrorDto(15, decode(12737), decode(12735) + 15)),
            ),
            errors
        )
        val states = sessions.map { ((it as List<*>)[0] as BelnoRenSessionDto).connectionState }
        assertEquals(listOf(BelnoRenConnectState.DISCONNECTED, BelnoRenConnectState.ERROR, BelnoRenConnectState.ERROR), states)
        assertEquals(2, disconnected.size)
    }
}
