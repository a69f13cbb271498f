/*
 * Runs the add-on manager end to end in Robolectric with a Conviva configuration, and checks that
 * the Conviva add-on it creates hands the session's content info to the Conviva SDK. A local HTTP
 * server on a system-chosen port is the gateway the configuration names, and it records each
 * request body. A test container extends the add-on injector's DI with overrides, so the add-on
 * factory and several coroutine scopes resolve from it. The test initialises a VOD session, starts
 * and plays it, then polls the SDK's video analytics, reached by reflection, until the asset name
 * appears. After each test the SDK is released and the server stopped.
 */
package com.sky.core.player.sdk.addon.conviva.di

import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads3.AdBreaks
import ads3.ManifestSource
import app.errors.AdException
import app.errors.StatusException
import app.playback.AdProvider
import app.playback.AnalyticsVendor
import app.playback.ObstructionSet
import app.playback.ProgrammeEvent
import appconfig.AppConfiguration
import auth.AuthService
import com.conviva.sdk.ConvivaAnalytics
import com.conviva.sdk.ConvivaSdkConstants
import com.conviva.sdk.ConvivaVideoAnalytics
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.addon.common.AddonSessionState
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.internal.util.LogLevel
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.addon.AddonFactory
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AddonManagerImpl
import com.sky.core.player.sdk.addon.DisplayAddonsConfiguration
import com.sky.core.player.sdk.addon.conviva.ConvivaAddon
import com.sky.core.player.sdk.addon.conviva.ConvivaConfiguration
import com.sky.core.player.sdk.addon.di.AddonInjectorImpl
import com.sky.core.player.sdk.addon.externalDisplay.DisplayConfig
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon
import com.sky.core.player.sdk.data.AppBrand
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import strings.StringDecoder
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.util.Collections

/**
 * The Conviva add-on as the add-on manager creates it from its configuration, through Conviva's
 * injector over the add-on injector: the session it starts goes to the served Conviva SDK, whose
 * gateway here is a server on 127.0.0.1.
 *
 * The stand-in string decoder gives each hidden-string number its own token; the container joins
 * the names Conviva's injector reads under other numbers to the add-on injector's own bindings.
 */
@RunWith(RobolectricTestRunner::class)
class ConvivaInjectorTest {

    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it
     * for the timeout message.
     */
    private val reports: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Port 0 lets the system pick a free port, read back through gateway.address.port; a backlog
     * of 0 takes the system default.
     */
    private val gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Answers every path with 200 and a two-byte {} body, after recording the request body as
        // UTF-8.
        createContext("/") { exchange ->
            reports.add(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val body = "{}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            // Closing the response stream through use completes the exchange.
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    /**
     * Accepts every callback and does nothing, apart from building a fresh ObstructionSet() for
     * getAdsSession.
     */
    private class Callbacks : AddonCallbacks {
        override fun performAddonAction(addonManagerAction: AddonSessionState) = Unit
        override fun onPlayoutError(code: String, message: String) = Unit
        override fun onEventData(eventData: ProgrammeEvent, containsMandatoryPinEvents: Boolean) = Unit
        override fun onAdBreak(adBreakDataHolder: AdBreaks, adBreakSource: ManifestSource) = Unit
        override fun onPlaybackError(code: String, message: String) = Unit
        override fun onSSAISessionReleased() = Unit
        override fun onAdsFinished() = Unit
        override fun onError(error: Throwable) = Unit
        override fun onAdBreakRequestError(adBreakRequestError: StatusException) = Unit
        override fun onVideoAdsConfiguration(videoAdsConfigurationResponse: VideoAdsConfigurationResponse) = Unit
        override fun getAdsSession() = ObstructionSet()
        override fun onAdInsertionException(exception: AdException) = Unit
    }

    /**
     * Held in a field because the injector only receives a WeakReference to it; this strong
     * reference keeps it reachable for the whole test.
     */
    private val callbacks = Callbacks()

    // A debug build of the app's brand, so the wrapper hands the SDK the configuration's gateway.
    private val appConfiguration = AppConfiguration(true, "test", "GB", AppBrand.Peacock.key)

    /**
     * Built with a Conviva profile id keyed by AnalyticsVendor.Conviva, a Freewheel persona id and
     * no native add-ons.
     */
    private val injector = AddonInjectorImpl(
        addonConfig = AddonConfiguration(
            RuntimeEnvironment.getApplication(), "conviva-test", "1", "1", "test", "1", "test", "1", "en",
        ),
        appConfiguration = appConfiguration,
        adConfiguration = null,
        obfuscatedProfileIds = mapOf(AnalyticsVendor.Conviva to "conviva-profile"),
        obfuscatedPersonaIds = mapOf(AdProvider.Freewheel to "fw-persona"),
        drmDeviceId = "device-1",
        addonManagerDelegate = WeakReference(callbacks),
        playerMetadata = AuthService("player", "1.0"),
        addonLoggingConfiguration = LogLevelConfig(LogLevel.Error),
        nativeAddons = emptyList(),
    )

    /**
     * Extends the injector's DI with allowOverride so the bindings below can replace or add to it.
     * The add-on factory is rebound to read this container, so whatever it resolves also sees
     * these extra bindings.
     */
    private val container: CommonDi = object : CommonDi {
        override val di = DI {
            extend(injector.di, allowOverride = true)
            // A factory binding: each AddonFactoryConfiguration yields a new AddonFactory tied to
            // this container rather than to the injector's own DI.
            bind<AddonFactory>(overrides = true) with factory { configuration: AddonFactoryConfiguration ->
                AddonFactory(configuration, this@ConvivaInjectorTest.container)
            }
            // Binds one singleton scope per listed number's decoded tag, all drawn from the same
            // source.
            listOf(39030, 11392, 27092).forEach { number ->
                bind<CoroutineScope>(tag = StringDecoder.decode(number)) with singleton {
                    // Resolves the scope from the factory binding under that tag with Unit as its
                    // argument; each singleton keeps what it got on first use.
                    instance<Any, CoroutineScope>(tag = cl.i_2.a(1599), arg = Unit)
                }
            }
            // Conviva's injector: its scope.
            bind<CoroutineScope>(tag = StringDecoder.a(8435)) with singleton {
                // Drawn from the same factory binding as the tagged scopes above.
                instance<Any, CoroutineScope>(tag = cl.i_2.a(1599), arg = Unit)
            }
        }
    }

    /**
     * Runs after each test: the SDK is released first, then stop(0) closes the gateway without
     * waiting for open exchanges.
     */
    @After
    fun stop() {
        ConvivaAnalytics.release()
        gateway.stop(0)
    }

    /** The tracker and its SDK session are private to the add-on and the wrapper. */
    private fun Any.field(name: String): Any? =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    /**
     * Polls every 20 ms for up to 30 s. On timeout, check throws an IllegalStateException whose
     * message lists every request body the gateway recorded.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what: $reports" }
            Thread.sleep(20)
        }
    }

    @Test
    fun theConvivaAddonReportsTheSessionToTheConvivaSdk() {
        // Configures only Conviva, with the gateway URL built from the server's chosen port;
        // display add-ons are disabled.
        val manager = AddonManagerImpl(
            container,
            AddonFactoryConfiguration(
                advertConfiguration = null,
                appConfiguration = appConfiguration,
                displayAddonsConfiguration = DisplayAddonsConfiguration(DisplayConfig(enabled = false), displayRecordCheck = false),
                eventBoundaryConfiguration = null,
                addonConfigurations = listOf(
                    ConvivaConfiguration("customer-key", "http://127.0.0.1:${gateway.address.port}"),
                ),
            ),
        )
        // runBlocking blocks the test thread until the deferred session from initialiseSession is
        // ready.
        val session = runBlocking {
            manager.initialiseSession(
                PlaybackAsset("asset-1", CommonPlaybackType.Vod),
                AdsConfiguration(advertisingEnabled = false, isAdsOnPauseEnabled = false),
                null, InitialisationState.NotApplicable, CdnRouteInfo(), "aac",
            ).await()
        }
        // The manager holds the Conviva add-on the injector built, behind its metadata wrapper.
        val addon = session.addonList.mapNotNull { (it as? MetadataTrackingAddon)?.wrappedAddon as? ConvivaAddon }.single()

        // Start, then play; the content info is polled only after both calls.
        manager.sessionWillStart(null)
        manager.nativePlayerWillPlay()

        // The SDK's video analytics hold the session's content info: its asset, as a VOD.
        val analytics = checkNotNull(addon.field("analytics"))
        // Polls because the info may arrive asynchronously; the field read and the cast are
        // retried each round, since videoAnalytics may not yet be set.
        waitFor("the session's content info") {
            (analytics.field("videoAnalytics") as? ConvivaVideoAnalytics)
                ?.metadataInfo?.get(ConvivaSdkConstants.ASSET_NAME) == "asset-1"
        }
        // Read again after the wait; IS_LIVE false matches the VOD playback type of the asset.
        val info = (analytics.field("videoAnalytics") as ConvivaVideoAnalytics).metadataInfo
        assertEquals(false, info[ConvivaSdkConstants.IS_LIVE])
        assertEquals("test", info[ConvivaSdkConstants.PLAYER_NAME])
    }
}
