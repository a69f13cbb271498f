/*
 * Drives the real FreewheelAddon against FreewheelAdServer through a Kodein container built like
 * the add-on injector. It then checks which paths reached the server and what the session
 * callbacks collected. Tracking work runs in a scope whose parent is job. awaitTracking joins that
 * scope's children after each step, so requests arrive in call order and the recorded list can be
 * compared exactly. Each test builds a fresh add-on, and the server is closed after every test.
 */
package com.sky.core.player.sdk.addon.freewheel

import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.PlaybackAsset
import ads3.QuartileEvent
import appconfig.AppConfiguration
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.internal.util.ConsoleLogger
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.internal.util.URLEncoder2
import com.sky.core.player.addon.common.internal.util.URLUTF8Encoder
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.AdInstructions2
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.PlayoutSession
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcher
import com.sky.core.player.sdk.addon.AdInsertionErrorDispatcherImpl
import app.errors.AdException
import com.sky.core.player.sdk.addon.AddonErrorDispatcher
import com.sky.core.player.sdk.addon.AddonErrorDispatcherImpl
import com.sky.core.player.sdk.addon.SessionCallbacks
import com.sky.core.player.sdk.addon.di.FreewheelServiceFactory
import com.sky.core.player.sdk.addon.di.PlatformAddonModule
import com.sky.core.player.sdk.addon.freewheel.parser.AdResponseParser
import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParserImpl
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractor
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelTrackingInteractorImpl
import com.sky.core.player.sdk.addon.freewheel.service.InteractorArgs
import com.sky.core.player.sdk.addon.freewheel.service.TrackingInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.multiton
import org.kodein.di.singleton
import java.lang.ref.WeakReference

/**
 * The FreeWheel add-on as a session drives it: set up for a VOD asset, it requests the ads from
 * the ad server for a playout whose pre-roll/mid-roll instructions allow them, hands back the
 * parsed breaks, and reports the break start, the impression and the quartiles as they play.
 */
class FreewheelAddonTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own server, port and
     * request list.
     */
    private val adServer = FreewheelAdServer()
    /**
     * The callback target that the container holds only weakly; this field keeps it alive, and the
     * failure test reads playoutErrors and adInsertionErrors from it.
     */
    private val session = SessionCallbacks()
    /**
     * As a SupervisorJob, one failing tracking child does not cancel the others; it is also the
     * handle awaitTracking joins.
     */
    private val job = SupervisorJob()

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

    // The bindings the add-on reads, as the add-on injector provides them.
    private val injector: CommonDi = object : CommonDi {
        // The multiton below refers to injector inside its own initializer; this works because a
        // binding lambda runs only when the binding is retrieved, after injector is assigned.
        override val di: DI = DI {
            import(PlatformAddonModule().createAddonModule(config, AppConfiguration(false, "test", "GB", "key")))
            bind<AddonConfig>() with singleton { config }
            bind<TrackingInteractor>() with singleton { FreewheelTrackingInteractorImpl(instance(), instance()) }
            // A factory binding, so each InteractorArgs yields a new service instead of a shared
            // one.
            bind<FreewheelInteractor>() with factory { args: InteractorArgs -> FreewheelServiceFactory(this, args) }
            bind<AdResponseParser>() with singleton { FreewheelParserImpl(config) }
            // awaitTracking only waits for children of job, so the ordering checks rely on
            // tracking being launched in this scope.
            bind<CoroutineScope>(tag = cl.i_2.a(33034)) with singleton { CoroutineScope(job + Dispatchers.IO) }
            bind<URLEncoder2>() with singleton { URLUTF8Encoder() }
            bind<AdInsertionErrorDispatcher>() with multiton { name: String -> AdInsertionErrorDispatcherImpl(name, injector) }
            bind<AddonErrorDispatcher>() with singleton { AddonErrorDispatcherImpl() }
            bind<Logger2>() with factory { tag: String -> ConsoleLogger(tag) }
            bind<WeakReference<AddonCallbacks>>() with singleton { WeakReference<AddonCallbacks>(session) }
        }
    }

    /**
     * The server URL ends in /ads, so the ad request path starts with /ads and receives the VMAP
     * (or adStatus).
     */
    private fun addon() = FreewheelAddon(
        FreewheelConfig(server = "${adServer.base}/ads", networkId = "1", profile = "test", deviceType = "test"),
        5_000L, 5_000L, "video/mp4", injector
    )

    private fun playout(instructions: AdInstructions2?) = CommonPlayoutResponseData(
        playbackType = CommonPlaybackType.Vod,
        session = PlayoutSession.SimpleSession("${adServer.base}/stream.mpd", null),
        protection = null, asset = null, heartbeat = null, thirdPartyData = null, bookmark = null,
        adInstructions = instructions,
    )

    /**
     * Blocks until loadAds returns; its result is nullable, and each test asserts it with !!.
     */
    private fun load(addon: FreewheelAddon, instructions: AdInstructions2?) = runBlocking {
        addon.loadAds(null, null, null, playout(instructions), "asset-1", false, null, null, "GB", false, "aac")
    }

    /**
     * Takes a snapshot of the current children and joins them; work launched later is not awaited,
     * so the call is repeated after every step.
     */
    private fun awaitTracking() = runBlocking { job.children.toList().joinAll() }

    @After
    fun stop() = adServer.close()

    @Test
    fun adsAreFetchedAndTheirBreakImpressionAndQuartilesReported() {
        val addon = addon()
        assertTrue(addon.initialise(PlaybackAsset("asset-1", CommonPlaybackType.Vod), AdsConfiguration(true, isAdsOnPauseEnabled = false), remoteConfigData = CdnRouteInfo()))

        // Both DAI flags on; single() also asserts that the response holds exactly one break.
        val adBreak = load(addon, AdInstructions2(daiPreRollEnabled = true, daiMidRollEnabled = true))!!.adBreakDataHolder.adBreaks.single()
        assertEquals("mid-1", adBreak.identifier)
        // 00:01:30 is 90 s, or 90_000 ms.
        assertEquals(90_000L, adBreak.startTime)
        val ad = adBreak.ads.single()

        // Break start, ad start (impression) and quartiles are sent in this order, and each is
        // awaited before the next call.
        addon.onAdBreakStarted(adBreak)
        awaitTracking()
        addon.onAdStarted(ad, adBreak)
        awaitTracking()
        addon.onAdQuartileReached(QuartileEvent.FIRST_QUARTILE, ad, adBreak)
        awaitTracking()
        // Completion is reported through the /track/complete URL.
        addon.onAdQuartileReached(QuartileEvent.VIEWED_TO_COMPLETION, ad, adBreak)
        awaitTracking()
        // A completed ad has reported all it will: a repeated quartile sends nothing.
        addon.onAdQuartileReached(QuartileEvent.MID_POINT, ad, adBreak)
        awaitTracking()

        // /ads comes first because the fetch finishes before loadAds returns; /track/mid is
        // missing although the document carries it.
        assertEquals(
            listOf("/ads", "/track/break-start", "/track/impression", "/track/q1", "/track/complete"),
            adServer.requests.toList()
        )
    }

    @Test
    fun playoutWithoutDaiInstructionsRequestsNoAds() {
        val addon = addon()
        addon.initialise(PlaybackAsset("asset-1", CommonPlaybackType.Vod), AdsConfiguration(true, isAdsOnPauseEnabled = false), remoteConfigData = CdnRouteInfo())

        // With both flags off, the add-on sends no request at all, not even /ads.
        val result = load(addon, AdInstructions2(daiPreRollEnabled = false, daiMidRollEnabled = false))!!
        assertTrue(result.adBreakDataHolder.isEmpty())
        assertTrue(adServer.requests.isEmpty())
    }

    @Test
    fun failedAdRequestGivesEmptyBreaksAndTellsTheVodSession() {
        // Set before loading, so only the ad request fails; tracking paths would still get 200.
        adServer.adStatus = 500
        val addon = addon()
        addon.initialise(PlaybackAsset("asset-1", CommonPlaybackType.Vod), AdsConfiguration(true, isAdsOnPauseEnabled = false), remoteConfigData = CdnRouteInfo())

        // Null instructions do not block the ad request (unlike both flags off); the request is
        // sent, gets 500, and an empty holder comes back.
        assertTrue(load(addon, null)!!.adBreakDataHolder.isEmpty())
        // Exactly one playout error reaches the session for the failed request.
        assertEquals(1, session.playoutErrors.size)
        // The ad insertion error dispatcher tells the session what failed.
        assertEquals(listOf(AdException.ErrorType.NetworkError), session.adInsertionErrors.map { it.type })
        // Downloads and previews take no ads at all.
        assertEquals(false, addon.initialise(PlaybackAsset("asset-1", CommonPlaybackType.Download), remoteConfigData = CdnRouteInfo()))
    }
}
