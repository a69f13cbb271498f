package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.prefetch.addonFactoryConfiguration
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads3.AdBreakData
import ads3.AdBreaks
import ads3.AdData
import ads3.AdStatus
import ads3.CreativeGroup
import ads3.ManifestSource
import app.errors.AdException
import app.errors.StatusException
import app.playback.ObstructionSet
import app.playback.ProgrammeEvent
import appconfig.AppConfiguration
import auth.AuthService
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.AddonSessionState
import com.sky.core.player.addon.common.InternalAddonApi
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.addon.AddonFactory
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AddonManagerImpl
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import com.sky.core.player.sdk.addon.ralneTix.AddonCallback
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixCallbackHolder
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionListener
import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixService
import com.sun.net.httpserver.HttpServer
import freewheel.data.VmapAdBreak
import app.playback.AdProvider
import app.playback.AnalyticsVendor
import com.sky.core.player.addon.common.internal.util.LogLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import strings.StringDecoder
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.util.Collections

/**
 * The add-on injector as AddonManagerFactory builds it: the add-on manager runs a session over its
 * bindings, and the RalneTix analytics session it builds tracks the ad breaks of the stream's
 * tracking document back to the ad server on 127.0.0.1.
 *
 * The stand-in string decoder gives each hidden-string number its own token, while the app's
 * decoder gives the numbers of one name one string; the container below extends the injector with
 * the few names its readers ask for under other numbers, each joined to the injector's own binding.
 */
@OptIn(InternalAddonApi::class)
@RunWith(RobolectricTestRunner::class) // the injector's HTTP client initialises Conscrypt, which only Robolectric's sandbox has whole
@Config(application = android.app.Application::class)
class AddonInjectorImplTest {

    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private var trackingBody = ""
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.path)
            val body = if (exchange.requestURI.path == "/tracking") trackingBody.toByteArray() else ByteArray(0)
            exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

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

    /** The session's side of the add-on callbacks. */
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

        /** The ad events the RalneTix session's listener passes on, in the order they came. */
        val adEvents: MutableList<String> = Collections.synchronizedList(mutableListOf())
        override fun onAdBreakStarted(adBreak: AdBreakData) { adEvents += "break started" }
        override fun onReportAdBreakStarted(adBreak: AdBreakData) { adEvents += "report break started" }
        override fun onAdStarted(adData: AdData, adBreak: AdBreakData) { adEvents += "ad started" }
        override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) { adEvents += "report ad started" }
        override fun onAdEnded(adData: AdData, adBreak: AdBreakData) { adEvents += "ad ended" }
        override fun onAdBreakEnded(adBreak: AdBreakData) { adEvents += "break ended" }
    }

    /** An add-on the SDK passes in natively; it writes down what it hears. */
    private class NativeAddon : AddonListener {
        val events = Collections.synchronizedList(mutableListOf<String>())
        override fun name() = "native"
        override fun initialise(
            sessionItem: PlaybackAsset,
            sessionOptions: AdsConfiguration?,
            userMetadata: ads.tracking.SessionTrackingData?,
            prefetchStage: InitialisationState,
            remoteConfigData: CdnRouteInfo,
        ): Boolean = true.also { events += "initialise ${sessionItem.identifier}" }

        override fun sessionWillStart(assetMetadata: com.sky.core.player.addon.common.metadata.AssetMetadata?) { events += "sessionWillStart" }
        override fun nativePlayerWillPlay() { events += "play" }
        override fun sessionWillEnd() { events += "sessionWillEnd" }
    }

    /** The RalneTix add-on's callback: the errors of its analytics session. */
    private class RalneTixCallback : AddonCallback {
        val errors = Collections.synchronizedList(mutableListOf<Throwable>())
        override fun onLivePreroll(livePreroll: List<VmapAdBreak>) = Unit
        override fun onError(error: Throwable) { errors += error }
    }

    private val callbacks = Callbacks()
    private val nativeAddon = NativeAddon()

    // Built with the arguments AddonManagerFactory.create hands it for the SDK's binding.
    private val injector = AddonInjectorImpl(
        addonConfig = config,
        appConfiguration = AppConfiguration(false, "test", "GB", "key"),
        adConfiguration = null,
        obfuscatedProfileIds = mapOf(AnalyticsVendor.Freewheel to "fw-profile"),
        obfuscatedPersonaIds = mapOf(AdProvider.Freewheel to "fw-persona"),
        drmDeviceId = "device-1",
        addonManagerDelegate = WeakReference(callbacks),
        playerMetadata = AuthService("player", "1.0"),
        addonLoggingConfiguration = LogLevelConfig(LogLevel.Error),
        nativeAddons = listOf(nativeAddon),
    )

    private val container: CommonDi = object : CommonDi {
        override val di = DI {
            extend(injector.di, allowOverride = true)
            // The add-on factory the injector binds reads the injector itself; here it reads this
            // container, whose names the factory's readers find.
            bind<AddonFactory>(overrides = true) with factory { configuration: AddonFactoryConfiguration ->
                AddonFactory(configuration, this@AddonInjectorImplTest.container)
            }
            listOf(39030, 11392, 27092).forEach { number ->
                bind<CoroutineScope>(tag = StringDecoder.decode(number)) with singleton {
                    instance<Any, CoroutineScope>(tag = cl.i_2.a(1599), arg = Unit)
                }
            }
        }
    }

    @After
    fun stop() = server.stop(0)

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what: $requests" }
            Thread.sleep(10)
        }
    }

    @Test
    fun theManagerRunsASessionOverTheInjectorsBindings() {
        val manager = AddonManagerImpl(container, addonFactoryConfiguration())
        val asset = PlaybackAsset("asset-1", CommonPlaybackType.Vod)
        val options = AdsConfiguration(advertisingEnabled = true, isAdsOnPauseEnabled = false)
        val session = runBlocking {
            manager.initialiseSession(asset, options, null, InitialisationState.NotApplicable, CdnRouteInfo(), "aac").await()
        }
        assertEquals(listOf<AddonListener>(nativeAddon), session.addonList)
        assertTrue(manager.sessionWillStart(null).isEmpty())
        manager.nativePlayerWillPlay()
        manager.sessionWillEnd()
        assertEquals(listOf("initialise asset-1", "sessionWillStart", "play", "sessionWillEnd"), nativeAddon.events.toList())
        // The injector binds the player metadata and the profile ids the add-ons read.
        assertEquals(AuthService("player", "1.0"), container.di.direct.instance<AuthService>())
        assertEquals("fw-profile", container.di.direct.instance<AnalyticsVendor, String>(tag = StringDecoder.decode(1635), arg = AnalyticsVendor.Freewheel))
    }

    private fun tracking() = """
        {"avails": [{
          "availId": "avail-1", "durationInSeconds": 15.0, "startTime": "PT1M30S", "startTimeInSeconds": 90.0,
          "adBreakTrackingEvents": [
            {"eventType": "${StringDecoder.decode(36001)}", "beaconUrls": ["$base/break-start"]},
            {"eventType": "${StringDecoder.decode(36007)}", "beaconUrls": ["$base/break-end"]}],
          "nonLinearAdsList": [],
          "ads": [{"adId": "ad-1", "vastAdId": "vast-1", "startTimeInSeconds": 90.0, "durationInSeconds": 15.0,
                   "trackingEvents": [
                     {"eventType": "${StringDecoder.decode(36002)}", "beaconUrls": ["$base/impression"]},
                     {"eventType": "${StringDecoder.decode(36009)}", "beaconUrls": ["$base/complete"]}]}]
        }], "nonLinearAvails": []}
    """

    private fun analyticsSession(callback: AddonCallback) = container.di.direct.run {
        val session = instance<String, RalneTixSessionFactory>(arg = "$base/proxy")
            .createSession("$base/tracking", false, false, false, false)
        session.addListener(instance<RalneTixCallbackHolder, RalneTixSessionListener>(arg = RalneTixCallbackHolder(callback)))
        session
    }

    @Test
    fun theAnalyticsSessionTracksTheBreaksOfTheTrackingDocumentAtThePlayhead() {
        trackingBody = tracking()
        val session = analyticsSession(RalneTixCallback())
        // The tracking document comes through the injector's RalneTix service.
        val document = runBlocking { container.di.direct.instance<RalneTixService>().fetchTrackingResponse("$base/tracking") }
        session.loadAvails(document.avails, document.nonLinearAvails, null, false, false, false, false, ManifestSource.MEDIA_TAILOR_TRACKING)

        // Before the break nothing is tracked; inside it the break's start and the ad's impression go out once.
        session.updatePlayheadPosition(30_000)
        session.updatePlayheadPosition(92_000)
        session.updatePlayheadPosition(95_000)
        waitFor("break start and impression") { requests.containsAll(listOf("/break-start", "/impression")) }
        // Leaving the break completes the ad and ends the break.
        session.updatePlayheadPosition(120_000)
        waitFor("complete and break end") { requests.containsAll(listOf("/complete", "/break-end")) }
        // The dispatcher sends each beacon from a coroutine of its own on the injector's background
        // scope (Dispatchers.Default); its mutex lets one out at a time, not in the order they were
        // asked for. So the two beacons of one playhead move go out in either order; those of
        // leaving the break follow the first two, which were awaited before the playhead moved on.
        assertEquals("/tracking", requests.first())
        assertEquals(setOf("/break-start", "/impression"), requests.drop(1).take(2).toSet())
        assertEquals(setOf("/complete", "/break-end"), requests.drop(3).toSet())
        assertEquals(5, requests.size)
    }

    @Test
    fun theAddonHearsTheBreakAndAdStartOnEnteringTheBreakAndTheirEndOnLeavingIt() {
        trackingBody = tracking()
        val session = analyticsSession(RalneTixCallback())
        val document = runBlocking { container.di.direct.instance<RalneTixService>().fetchTrackingResponse("$base/tracking") }
        session.loadAvails(document.avails, document.nonLinearAvails, null, false, false, false, false, ManifestSource.MEDIA_TAILOR_TRACKING)
        session.updatePlayheadPosition(92_000)
        waitFor("break start and impression") { requests.containsAll(listOf("/break-start", "/impression")) }
        session.updatePlayheadPosition(120_000)
        waitFor("complete and break end") { requests.containsAll(listOf("/complete", "/break-end")) }
        // Starts and ends are told as the playhead moves; each report comes with its beacon, from
        // the dispatcher's coroutines.
        assertEquals(listOf("break started", "ad started", "ad ended", "break ended"), callbacks.adEvents.filterNot { it.startsWith("report") })
        assertEquals(setOf("report break started", "report ad started"), callbacks.adEvents.filter { it.startsWith("report") }.toSet())
    }

    @Test
    fun aPauseAdSendsTheBreakStartBeaconWhenItStartsTheImpressionWhenShownAndTheBreakEndWhenItEnds() {
        trackingBody = """
            {"avails": [], "nonLinearAvails": [{
              "availId": "pause-1", "startTime": null, "startTimeInSeconds": 30.0, "nonLinearAdsList": [],
              "adBreakTrackingEvents": [
                {"eventType": "${StringDecoder.decode(36001)}", "beaconUrls": ["$base/pause-start"]},
                {"eventType": "${StringDecoder.decode(36002)}", "beaconUrls": ["$base/pause-impression"]},
                {"eventType": "${StringDecoder.decode(36007)}", "beaconUrls": ["$base/pause-end"]}]
            }]}
        """
        val session = analyticsSession(RalneTixCallback())
        val document = runBlocking { container.di.direct.instance<RalneTixService>().fetchTrackingResponse("$base/tracking") }
        session.loadAvails(document.avails, document.nonLinearAvails, null, true, false, false, false, ManifestSource.MEDIA_TAILOR_TRACKING)
        val pauseAd = CreativeGroup(null, "pause-1", emptyList(), AdStatus.Unwatched)
        // The add-on's started, shown and ended, as RalneTixAdvertServiceImpl passes them on.
        session.startNonLinearAd(pauseAd)
        waitFor("the pause ad's first beacon") { requests.size == 2 }
        session.endNonLinearAd(pauseAd)
        waitFor("the pause ad's second beacon") { requests.size == 3 }
        session.onNonLinearAd(pauseAd)
        waitFor("the pause ad's third beacon") { requests.size == 4 }
        assertEquals(listOf("/tracking", "/pause-start", "/pause-impression", "/pause-end"), requests.toList())
    }

    @Test
    fun aTrackingRequestThatFailsReachesTheAddonsCallbackAndTracksNothing() {
        val callback = RalneTixCallback()
        val session = analyticsSession(callback)
        // The tracking URL carries no query, so it goes through the proxy endpoint, which the
        // stand-in decoder's token leaves no valid URL.
        runBlocking { session.awaitAvailRange() }
        waitFor("the error") { callback.errors.isNotEmpty() }
        session.updatePlayheadPosition(95_000)
        assertEquals(1, callback.errors.size)
        assertEquals(emptyList<String>(), requests.toList())
    }
}
