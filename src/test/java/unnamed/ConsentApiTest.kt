package unnamed

import android.os.Looper
import cl.i_2
import com.welravel.skystore.FlutterHost
import com.welravel.skystore.player.PlayerApplication
import de.elrario.sourcepoint.unified.cmp.CmpController
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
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

/**
 * The consent APIs over the engine's messenger: Dart's calls to the host API (CmpHostApi), answered by the consent
 * plugin's controller that the host registers (its consent library reaches no service), and the host's calls to the
 * Dart API (FlutterConsentApi).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class) // the manifest's MobileMainApp extends it, once it is in the build
class ConsentApiTest {
    private val loadChannel = i_2.a(21269) + i_2.a(21267) + i_2.a(21250)
    private val showPmChannel = i_2.a(21270) + i_2.a(21267) + i_2.a(21250)
    private val consentActionChannel = i_2.a(7070) + i_2.a(7068) + i_2.a(7058)
    private val consentChannel = i_2.a(7075) + i_2.a(7073) + i_2.a(7058)
    private val errorChannel = i_2.a(7080) + i_2.a(7078) + i_2.a(7058)
    private val consentStatusChannel = i_2.a(7090) + i_2.a(7088) + i_2.a(7058)

    private lateinit var engine: FlutterEngine
    private lateinit var dart: FlutterHost

    private val state = WebConsentState(ccpa = CcpaSettings(uuid = "u1", apply = true), webConsents = "{}")

    @Before
    fun setUp() {
        engine = FlutterEngine(RuntimeEnvironment.getApplication())
        FlutterHost.registerWith(engine)
        dart = FlutterHost(engine)
    }

    /** A Dart call on the host API; the answer comes once the main looper has run the consent library's callbacks. */
    private fun call(channel: String, arguments: List<Any?>): Any? {
        var reply: Any? = "no reply"
        BasicMessageChannel(engine.getDartExecutor().getDartSide(), channel, CmpHostApi.codec).send(arguments) { reply = it }
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    @Test
    fun dartLoadsTheMessageWithNoConsentAndOpensNoPrivacyManager() {
        val consents = dart.listen(consentChannel, FlutterConsentApi.codec(), listOf<Any?>(null))
        val statuses = dart.listen(consentStatusChannel, FlutterConsentApi.codec(), listOf<Any?>(null))
        val errors = dart.listen(errorChannel, FlutterConsentApi.codec(), listOf<Any?>(null))

        val loaded = call(
            loadChannel,
            listOf(22L, 33L, "store", "pm-1", Language.GERMAN, CampaignsEnvironment.PUBLIC, 3000L, true, true, false)
        )
        val noConsent = WebConsentState(
            gdpr = UserConsent(
                grants = emptyMap(), euconsent = "", apply = true,
                consentStatus = ConsentStatus(consentedAll = false, consentedToAny = false)
            ),
            ccpa = CcpaSettings(apply = true)
        )
        assertEquals(listOf(noConsent), loaded)
        assertEquals(listOf(listOf(noConsent)), consents)
        assertEquals(listOf(listOf(noConsent)), statuses)

        val shown = call(showPmChannel, listOf("pm-1", PmTab.VENDORS, CampaignType2.GDPR, PlatformType.MOBILE))
        assertEquals(listOf(null), shown)
        assertEquals(listOf(listOf(ErrorInfo("ConsentLibException", "no consent service"))), errors)
    }

    @Test
    fun badArgumentsAndADetachedController() {
        // An int where Dart must send a 64-bit id fails the handler's cast before the controller runs.
        val mistyped = call(
            loadChannel,
            listOf(22, 33L, "store", "pm-1", Language.GERMAN, CampaignsEnvironment.PUBLIC, 3000L, true, false, false)
        )
        assertNull(mistyped)

        engine.plugins.remove(CmpController::class.java)
        assertNull(call(showPmChannel, listOf("pm-1", PmTab.DEFAULTS, CampaignType2.CCPA, PlatformType.OTT)))
    }

    @Test
    fun hostSendsConsentEventsToDart() {
        val actions = dart.listen(consentActionChannel, FlutterConsentApi.codec(), listOf<Any?>(null))
        var outcome: Result<Unit>? = null
        FlutterConsentApi(engine.getDartExecutor().getBinaryMessenger()).sendConsentAction(ConsentAction2("ACCEPT_ALL", CampaignType2.GDPR)) { outcome = it }
        assertTrue(outcome!!.isSuccess)
        assertEquals(listOf(listOf(ConsentAction2("ACCEPT_ALL", CampaignType2.GDPR))), actions)

        dart.listen(consentChannel, FlutterConsentApi.codec(), listOf("dart-error", "rejected", null))
        FlutterConsentApi(engine.getDartExecutor().getBinaryMessenger()).sendConsent(state) { outcome = it }
        assertEquals("dart-error", (outcome!!.exceptionOrNull() as AndroidError).code)

        // Nothing listens on the url channel: the reply is null, reported as a connection error.
        FlutterConsentApi(engine.getDartExecutor().getBinaryMessenger()).sendUrl("https://127.0.0.1/pm") { outcome = it }
        assertEquals("channel-error", (outcome!!.exceptionOrNull() as AndroidError).code)
    }
}
