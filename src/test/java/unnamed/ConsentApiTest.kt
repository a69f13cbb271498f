package unnamed

import cl.i_2
import com.welravel.skystore.FlutterHost
import com.welravel.skystore.player.PlayerApplication
import io.flutter.embedding.engine.FlutterEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The consent APIs over the engine's messenger: Dart's calls to the host API (CmpHostApi) and the
 * host's calls to the Dart API (FlutterConsentApi). The tree has no CmpHostApi implementation yet
 * (the consent controller is missing), so a recording one answers here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class) // the manifest's MobileMainApp extends it, once it is in the build
class ConsentApiTest {
    private val loadChannel = i_2.a(21269) + i_2.a(21267) + i_2.a(21250)
    private val showPmChannel = i_2.a(21270) + i_2.a(21267) + i_2.a(21250)
    private val consentActionChannel = i_2.a(7070) + i_2.a(7068) + i_2.a(7058)
    private val consentChannel = i_2.a(7075) + i_2.a(7073) + i_2.a(7058)

    private lateinit var engine: FlutterEngine
    private lateinit var dart: FlutterHost
    private val calls = mutableListOf<List<Any?>>()

    private val state = WebConsentState(ccpa = CcpaSettings(uuid = "u1", apply = true), webConsents = "{}")

    private val api = object : CmpHostApi {
        override fun loadMessageConfig(
            accountId: Long, propertyId: Long, propertyName: String, pmId: String,
            messageLanguage: Language, campaignsEnv: CampaignsEnvironment, messageTimeout: Long,
            runGDPRCampaign: Boolean, runCCPACampaign: Boolean, runUSNATCampaign: Boolean,
            callback: (Result<WebConsentState?>) -> Unit
        ) {
            calls.add(listOf(accountId, propertyId, propertyName, pmId, messageLanguage, campaignsEnv, runGDPRCampaign))
            callback(Result.success(state))
        }

        override fun showPm(
            pmId: String, pmTab: PmTab, campaignType: CampaignType2, messageType: PlatformType,
            callback: (Result<Unit>) -> Unit
        ) {
            calls.add(listOf(pmId, pmTab, campaignType, messageType))
            if (pmId.isEmpty()) callback(Result.failure(AndroidError("no-pm", "no privacy manager id")))
            else callback(Result.success(Unit))
        }
    }

    @Before
    fun setUp() {
        engine = FlutterEngine(RuntimeEnvironment.getApplication())
        CmpHostApi.setUp(engine.o().o(), api)
        dart = FlutterHost(engine)
    }

    @Test
    fun dartLoadsTheMessageAndOpensThePrivacyManager() {
        val loaded = dart.send(
            loadChannel, CmpHostApi.codec,
            listOf(22L, 33L, "store", "pm-1", Language.GERMAN, CampaignsEnvironment.PUBLIC, 3000L, true, false, false)
        )
        assertEquals(listOf(state), loaded)
        assertEquals(listOf(22L, 33L, "store", "pm-1", Language.GERMAN, CampaignsEnvironment.PUBLIC, true), calls[0])

        val shown = dart.send(showPmChannel, CmpHostApi.codec, listOf("pm-1", PmTab.VENDORS, CampaignType2.GDPR, PlatformType.MOBILE))
        assertEquals(listOf(null), shown)
        assertEquals(listOf("pm-1", PmTab.VENDORS, CampaignType2.GDPR, PlatformType.MOBILE), calls[1])
    }

    @Test
    fun hostErrorsBadArgumentsAndAClearedApi() {
        val failed = dart.send(showPmChannel, CmpHostApi.codec, listOf("", PmTab.DEFAULTS, CampaignType2.CCPA, PlatformType.OTT))
        assertEquals(listOf("no-pm", "no privacy manager id", null), failed)

        // An int where Dart must send a 64-bit id fails the handler's cast before the api runs.
        val mistyped = dart.send(
            loadChannel, CmpHostApi.codec,
            listOf(22, 33L, "store", "pm-1", Language.GERMAN, CampaignsEnvironment.PUBLIC, 3000L, true, false, false)
        )
        assertNull(mistyped)
        assertEquals(1, calls.size)

        CmpHostApi.setUp(engine.o().o(), null)
        assertNull(dart.send(showPmChannel, CmpHostApi.codec, listOf("pm-1", PmTab.DEFAULTS, CampaignType2.CCPA, PlatformType.OTT)))
    }

    @Test
    fun hostSendsConsentEventsToDart() {
        val actions = dart.listen(consentActionChannel, FlutterConsentApi.codec(), listOf<Any?>(null))
        var outcome: Result<Unit>? = null
        FlutterConsentApi(engine.o().o()).sendConsentAction(ConsentAction2("ACCEPT_ALL", CampaignType2.GDPR)) { outcome = it }
        assertTrue(outcome!!.isSuccess)
        assertEquals(listOf(listOf(ConsentAction2("ACCEPT_ALL", CampaignType2.GDPR))), actions)

        dart.listen(consentChannel, FlutterConsentApi.codec(), listOf("dart-error", "rejected", null))
        FlutterConsentApi(engine.o().o()).sendConsent(state) { outcome = it }
        assertEquals("dart-error", (outcome!!.exceptionOrNull() as AndroidError).code)

        // Nothing listens on the url channel: the reply is null, reported as a connection error.
        FlutterConsentApi(engine.o().o()).sendUrl("https://127.0.0.1/pm") { outcome = it }
        assertEquals("channel-error", (outcome!!.exceptionOrNull() as AndroidError).code)
    }
}
