/*
 * Checks which AdvertAddonsCreator the real AddonInjectorImpl's container resolves for each brand,
 * what the NowTvAdvertAddonsCreator returns for manual SSAI, and how ManualMTServiceProvider
 * builds its bootstrap request. One injector is built per test instance with the "Now" app
 * configuration, and every creator and provider is resolved from its di. The session tests pass
 * CapturingFactory in place of the real ad service factory. It records each RequestConfig it
 * receives and returns an inert service, so the tests can read exactly what the provider sent.
 */
package com.sky.core.player.sdk.addon.di

import ads.tracking.SessionTrackingData
import ads3.ProxyConfig
import app.ads.RequestConfig
import appconfig.AppConfiguration
import auth.AuthService
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.internal.util.LogLevel
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.PlayoutSession
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import ads3.AdInsertionMode
import com.sky.core.player.sdk.addon.AdvertAddonsCreator
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.addon.NowTvAdvertAddonsCreator
import com.sky.core.player.sdk.addon.PeacockAdvertAddonsCreator
import com.sky.core.player.sdk.addon.SSAIConfigurationProvider
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyAddonImpl
import com.sky.core.player.sdk.addon.externalDisplay.DisplayConfig
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAddon
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAdvertService
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAdvertServiceFactory
import com.sky.core.player.sdk.addon.ralneTix.provider.ManualMTServiceProvider
import app.playback.AdProvider
import app.playback.AnalyticsVendor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import strings.StringDecoder
import java.lang.reflect.Proxy

/**
 * The add-on injector picks the advert add-ons creator by the brand of the factory configuration,
 * and the Now TV creator runs manual SSAI through the RalneTix add-on over the VOD proxy.
 */
@RunWith(RobolectricTestRunner::class) // the injector's HTTP client initialises Conscrypt, which only Robolectric's sandbox has whole
@Config(application = android.app.Application::class)
class AdvertAddonsCreatorFactoryTest {

    /**
     * Only the injector reads these fixed strings; no test asserts on any of them.
     */
    private val config = object : AddonConfig {
        override val userAgentString = "addon-test"
        override val appName = "test"
        override val appVersion = "1"
        override val appBundleId = "test"
        override val appBuildId = "1"
        override val playerVersion = "1"
        override val deviceLanguage = "en"
        override val sdkVersion = "1"
        override val platform = "test"
        override val deviceType = "test"
    }

    /**
     * The positional "store" and "GB" values are the ones the manual session test expects back
     * among the ads parameters. Only the brand, the fourth argument, differs between calls.
     */
    private fun app(brand: String) = AppConfiguration(false, "store", "GB", brand)

    /**
     * Shared by every test: creator() resolves from its di, and the session tests wrap the same di
     * as a CommonDi. No ad configuration is given, and no manager delegate or native add-ons.
     */
    private val injector = AddonInjectorImpl(
        addonConfig = config,
        appConfiguration = app("Now"),
        adConfiguration = null,
        obfuscatedProfileIds = mapOf(AnalyticsVendor.Freewheel to "fw-profile"),
        obfuscatedPersonaIds = mapOf(AdProvider.Freewheel to "fw-persona"),
        drmDeviceId = "device-1",
        addonManagerDelegate = null,
        playerMetadata = AuthService("player", "1.0"),
        addonLoggingConfiguration = LogLevelConfig(LogLevel.Error),
        nativeAddons = emptyList(),
    )

    /**
     * Everything but the brand is fixed: no advert or event boundary configuration, display
     * add-ons disabled and no add-on configurations. The brand is therefore the only input that
     * differs when the creator is chosen.
     */
    private fun factoryConfiguration(brand: String) = AddonFactoryConfiguration(
        advertConfiguration = null,
        appConfiguration = app(brand),
        displayAddonsConfiguration = DisplayAddonsConfiguration(DisplayConfig(enabled = false), displayRecordCheck = false),
        eventBoundaryConfiguration = null,
        addonConfigurations = emptyList(),
    )

    /**
     * Resolves the AdvertAddonsCreator binding that takes an AddonFactoryConfiguration argument,
     * passing a new configuration built for the given brand on each call.
     */
    private fun creator(brand: String) =
        injector.di.direct.instance<AddonFactoryConfiguration, AdvertAddonsCreator>(arg = factoryConfiguration(brand))

    /**
     * The test below traces its three arguments. The first becomes the tail of the bootstrap URL,
     * the second the Authorization header, and the third the vodBaseUrl parameter.
     */
    private val vodProxy = ProxyConfig.VodProxy("127.0.0.1/proxy", "auth-key", "http://127.0.0.1/vod")

    /**
     * The strategy is ManualSSAI for every playback type, and the SSAI provider returns the given
     * mode for every type. Passing null therefore stands for a type that has no SSAI
     * configuration.
     */
    private fun advertising(mode: ProxyConfig.ProxyMode?) = AdvertisingConfiguration(
        preferredMediaType = "video/mp4",
        strategyProvider = object : com.sky.core.player.sdk.addon.AdvertisingStrategyProvider {
            override fun strategyForType(playbackType: CommonPlaybackType) = AdInsertionMode.ManualSSAI
        },
        ssaiConfigurationProvider = object : SSAIConfigurationProvider {
            override fun configurationForType(playbackType: CommonPlaybackType) = mode
        },
    )

    @Test
    fun theBrandOfTheConfigurationPicksTheCreator() {
        // The injector's own app configuration says "Now" in every case, so a Peacock creator for
        // "Peacock" shows that the factory configuration's brand is the one read.
        assertTrue(creator("Now") is NowTvAdvertAddonsCreator)
        // Sky Sport Global shares Now's tenant; every other brand gets the Peacock creator.
        assertTrue(creator("SkySportGlobal") is NowTvAdvertAddonsCreator)
        assertTrue(creator("Peacock") is PeacockAdvertAddonsCreator)
        assertTrue(creator("SkyShowtime") is PeacockAdvertAddonsCreator)
    }

    @Test
    fun nowTvsManualSsaiRunsRalneTixOverTheVodProxyOnly() {
        // VOD playback with a VodProxy is the one combination in this test that yields add-ons.
        val addons = creator("Now").getManualSSAIAdvertAddons(advertising(vodProxy), CommonPlaybackType.Vod)
        // Exactly two add-ons, in a fixed order: the RalneTix add-on first, then the ad break
        // policy.
        assertEquals(2, addons.size)
        assertTrue(addons[0] is RalneTixAddon)
        // The add-on holds a configuration equal to the VodProxy handed in through the SSAI
        // provider.
        assertEquals(vodProxy, (addons[0] as RalneTixAddon).configuration)
        assertTrue(addons[1] is AdBreakPolicyAddonImpl)
        // A VAM proxy, or no configuration for the type, gives no manual add-ons.
        assertTrue(creator("Now").getManualSSAIAdvertAddons(advertising(ProxyConfig.VamProxy("127.0.0.1/vam", true)), CommonPlaybackType.Vod).isEmpty())
        assertTrue(creator("Now").getManualSSAIAdvertAddons(advertising(null), CommonPlaybackType.Vod).isEmpty())
    }

    /**
     * Stands in for the real ad service factory. Each createService call appends its bootstrap
     * request, and the returned dynamic proxy answers every method with null.
     */
    private class CapturingFactory : RalneTixAdvertServiceFactory {
        val requests = mutableListOf<RequestConfig>()
        /**
         * The four flags are ignored; only bootstrapParams is kept.
         */
        override fun createService(bootstrapParams: RequestConfig, isAdsOnPauseEnabled: Boolean, isFrameAdsEnabled: Boolean, isInfiniteDvrWindow: Boolean, disablePreInit: Boolean): RalneTixAdvertService {
            requests += bootstrapParams
            return Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RalneTixAdvertService::class.java)) { _, _, _ -> null } as RalneTixAdvertService
        }
    }

    /**
     * Viewer metadata for the session. Its brand "store" and caid "content-1" are among the ads
     * parameters the test expects.
     */
    private val tracking = SessionTrackingData(
        brand = "store", videoDurationInMillis = 60_000L, coppaApplies = false, deviceAdvertisingId = "ad-id",
        deviceAdvertisingIdType = "aaid", deviceAdvertisingTrackingConsent = true, bingeCount = null, isMiniPlayer = false,
        accountSegment = emptyList(), contentSegment = emptyList(), personaSegment = emptyList(), playlist = null,
        location = null, siteSection = null, genre = null, caid = "content-1", fwVcid2 = null, fwCuratorId = null,
        brightlineEnabled = false, fwObfuscatedId = null,
    )

    /**
     * A VOD playout whose contentId "asset-1" is expected back as the assetId parameter.
     */
    private fun playout() = CommonPlayoutResponseData(
        playbackType = CommonPlaybackType.Vod,
        session = PlayoutSession.SimpleSession("http://127.0.0.1/stream.mpd", null),
        protection = null, asset = null, heartbeat = null, thirdPartyData = null, bookmark = null,
        contentId = "asset-1",
    )

    /**
     * Runs createPlaybackSession to completion on the test thread. Only the metadata, the playout
     * and the factory vary; the other positional arguments are fixed nulls, false flags and "aac".
     */
    private fun session(provider: ManualMTServiceProvider, factory: RalneTixAdvertServiceFactory, userMetadata: SessionTrackingData?) =
        runBlocking {
            provider.createPlaybackSession(
                userMetadata, null, null, playout(), false, false, false, false, false, false,
                factory, null, null, null, false, "aac",
            )
        }

    @Test
    fun theManualProviderBootstrapsThroughTheVodProxyWithTheAppsSessionConfiguration() {
        // The provider resolves what it needs from the same container as the injector.
        val container = object : CommonDi { override val di = injector.di }
        val provider = ManualMTServiceProvider(vodProxy, container)
        val factory = CapturingFactory()

        // With metadata present, the session is expected to be non-null; !! fails the test
        // otherwise.
        val advert = session(provider, factory, tracking)!!
        // The URL is a fixed decoded prefix followed by the VodProxy's first argument.
        assertEquals(StringDecoder.decode(8276) + "127.0.0.1/proxy", advert.bootstrapUrl)
        // single() also asserts that one session creates exactly one service.
        val request = factory.requests.single()
        assertEquals(mapOf("Authorization" to "auth-key"), request.headers)
        // The app's identifier and territory and the viewer's and asset's values are the ads
        // parameters; the VOD base URL the player parameter.
        val values = request.requestParams.values.toList()
        assertTrue(values.contains(mapOf("appName" to "store", "territory" to "GB", "brand" to "store", "caid" to "content-1", "assetId" to "asset-1")))
        assertTrue(values.contains(mapOf("vodBaseUrl" to "http://127.0.0.1/vod")))
    }

    /**
     * Null viewer metadata must make createPlaybackSession throw IllegalStateException rather than
     * return a session.
     */
    @Test(expected = IllegalStateException::class)
    fun theManualProviderNeedsTheViewersMetadata() {
        session(ManualMTServiceProvider(vodProxy, object : CommonDi { override val di = injector.di }), CapturingFactory(), null)
    }
}
