/*
 * Builds AddonManagerImpl over a hand-made Kodein container and records, for each add-on, the
 * order of the calls it receives. The container binds a result buffer, a coroutine scope on one
 * supervisor job, the error dispatcher, a native add-on list holding one recorder, and factories
 * for the add-on factory and the advert creator. Those factories get injectorRef, so they reach
 * the same container. Each test builds a manager with manager(), passing the app's add-ons, and
 * starts the session with startSession, which returns the session whose add-on list the assertions
 * read. It then drives session, playback, ad and error calls, or advert initialisation, and
 * compares the recorded lists.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.sdk.prefetch.addonFactoryConfiguration
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads3.AdBreakData
import ads3.AdBreakType
import ads3.AdData
import ads3.AdEventListener
import ads3.AdInsertionInfo
import ads3.AdInsertionMode
import ads3.AdInsertionType
import ads3.AdPlacementMode
import ads3.AdPodPosition
import ads3.AdSource
import ads3.AdStatus
import ads3.CompanionRenderMode
import ads3.ProxyConfig
import app.errors.AddonError
import app.errors.PlayerError
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.AddonResult
import com.sky.core.player.addon.common.InternalAddonApi
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.PlayoutSession
import com.sky.core.player.addon.common.util.BoundedBuffer
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyAddonImpl
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAddon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.singleton
import strings.StringDecoder

/**
 * The add-on manager as a session drives it: the add-ons its factory builds (the SDK's native
 * ones and those the app configures) are initialised for the session and then hear the session,
 * playback, ad and error events; the advert add-ons come from the advertising configuration.
 */
@OptIn(InternalAddonApi::class)
class AddonManagerImplTest {

    /** An add-on that writes down the events it hears. */
    private class RecordingAddon(
        private val name: String,
        private val takesPart: Boolean = true,
        private val failsToStart: Boolean = false,
    ) : AddonListener, AdEventListener {
        /**
         * Each call is recorded as a short string, naming the call and its key argument, so whole
         * sequences compare with one equality check.
         */
        val events = mutableListOf<String>()

        override fun name() = name
        /**
         * The call is recorded before takesPart is returned, so an add-on that declines still
         * shows its initialise. When it returns false, the manager leaves that add-on out of the
         * session.
         */
        override fun initialise(
            sessionItem: PlaybackAsset,
            sessionOptions: AdsConfiguration?,
            userMetadata: ads.tracking.SessionTrackingData?,
            prefetchStage: InitialisationState,
            remoteConfigData: CdnRouteInfo,
        ): Boolean = takesPart.also { events += "initialise ${sessionItem.identifier}" }

        override fun sessionWillStart(assetMetadata: AssetMetadata?) {
            events += "sessionWillStart"
            // The call is recorded before the throw, so the failing add-on's list still shows that
            // sessionWillStart reached it.
            if (failsToStart) throw IllegalStateException("no start")
        }

        override fun onPlayoutResponse(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) {
            events += "playout ${playoutResponseData.session.streamUrl}"
        }

        override fun nativePlayerWillPlay() { events += "play" }
        override fun nativePlayerWillPause() { events += "pause" }
        override fun onAdBreakStarted(adBreak: AdBreakData) { events += "adBreakStarted ${adBreak.identifier}" }
        override fun onAdStarted(adData: AdData, adBreak: AdBreakData) { events += "adStarted ${adData.identifier}" }
        /**
         * The error is recorded and then returned unchanged.
         */
        override fun nativePlayerDidError(error: PlayerError): PlayerError = error.also { events += "error ${it.code}" }
        override fun onAddonError(error: AddonError) { events += "addonError ${error.addonName}" }
        override fun onAddonErrorResolved(error: AddonError) { events += "addonErrorResolved ${error.addonName}" }
        override fun sessionWillEnd() { events += "sessionWillEnd" }
    }

    /**
     * A single SupervisorJob backs the scope that is bound below.
     */
    private val job = SupervisorJob()
    /**
     * This recorder is the only entry in the native add-on list, so every session built here
     * starts with it.
     */
    private val nativeAddon = RecordingAddon("native")
    private val appAddon = RecordingAddon("app")

    // The bindings the manager and its factory read, as the add-on injector provides them.
    private val injector: CommonDi = object : CommonDi {
        override val di: DI = DI {
            bind<BoundedBuffer<AddonResult>>() with singleton { BoundedBuffer<AddonResult>(10) }
            // The scope binding is tagged, and it runs on Dispatchers.IO under the shared job.
            bind<CoroutineScope>(tag = StringDecoder.decode(39030)) with singleton { CoroutineScope(job + Dispatchers.IO) }
            bind<AddonErrorDispatcher>() with singleton { AddonErrorDispatcherImpl() }
            bind<List<AddonListener>>(tag = StringDecoder.decode(39729)) with singleton { listOf<AddonListener>(nativeAddon) }
            // Each resolution builds a new AddonFactory for the configuration it is given, over
            // this same container.
            bind<AddonFactory>() with factory { configuration: AddonFactoryConfiguration -> AddonFactory(configuration, injectorRef) }
            bind<AdvertAddonsCreator>() with factory { configuration: AddonFactoryConfiguration ->
                PeacockAdvertAddonsCreator(configuration, injectorRef)
            }
        }
    }
    /**
     * The getter lets the lambdas inside the container name the container while it is still being
     * built; they only read it when a binding is resolved, and by then injector is set.
     */
    private val injectorRef: CommonDi get() = injector

    /**
     * Wraps a ready add-on as an app-configured factory that returns the same instance whatever DI
     * it is given, so the test keeps a handle on what the manager uses.
     */
    private fun configuredAddon(addon: AddonListener) = object : com.sky.core.player.addon.common.AddonFactory {
        override fun createAddon(di: DI): AddonListener = addon
    }

    /**
     * Each add-on passed in becomes one configured factory, in the order given.
     */
    private fun manager(vararg configured: AddonListener) =
        AddonManagerImpl(injector, addonFactoryConfiguration(configured.map { configuredAddon(it) }))

    private val asset = PlaybackAsset("asset-1", CommonPlaybackType.Vod)
    /**
     * Advertising is on and ads on pause are off; the advert test later flips advertisingEnabled
     * through copy.
     */
    private val options = AdsConfiguration(advertisingEnabled = true, isAdsOnPauseEnabled = false)

    private fun playout() = CommonPlayoutResponseData(
        playbackType = CommonPlaybackType.Vod,
        session = PlayoutSession.SimpleSession("http://127.0.0.1/stream.mpd", null),
        protection = null, asset = null, heartbeat = null, thirdPartyData = null, bookmark = null,
    )

    /**
     * A single pre-roll break of 15000 ms holding one ad at position 0 of 1, delivered as
     * server-side inserted.
     */
    private val adBreak = AdBreakData.SimpleAdBreak(
        identifier = "pre",
        ads = listOf(AdData("ad-1", "ad-1", null, 15_000L, status = AdStatus.Unwatched, positionWithinAdBreak = AdPodPosition(0, 1, AdBreakType.PreRoll))),
        totalDuration = 15_000L,
        positionWithinStream = AdPodPosition(0, 1, AdBreakType.PreRoll),
        playerType = AdPlacementMode.Main,
        streamType = CompanionRenderMode.InStream,
        startTime = 0L,
        eventSource = AdInsertionInfo(AdInsertionType.SSAI, AdSource.RalneTix),
    )

    /**
     * initialiseSession gives back a deferred result, and runBlocking waits on it so the test gets
     * the session itself.
     */
    private fun startSession(manager: AddonManagerImpl) = runBlocking {
        manager.initialiseSession(asset, options, null, InitialisationState.NotApplicable, CdnRouteInfo(), "aac").await()
    }

    @Test
    fun sessionPlaybackAdAndErrorEventsReachEveryAddon() {
        val manager = manager(appAddon)
        // The native add-on comes first and the app's configured add-on follows it.
        assertEquals(listOf(nativeAddon, appAddon), startSession(manager).addonList)

        // An empty list means no add-on failed to start.
        assertTrue(manager.sessionWillStart(null).isEmpty())
        // Each add-on records the playout by its stream URL, so both lists show the same URL.
        runBlocking { manager.sessionDidStart(playout(), null, options, isRetry = false).await() }
        manager.nativePlayerWillPlay()
        manager.onAdBreakStarted(adBreak)
        manager.onAdStarted(adBreak.ads.single(), adBreak)
        manager.nativePlayerWillPause()
        manager.nativePlayerDidError(PlayerError("PLAYBACK_FAILED", "decoder failed", true))
        manager.sessionWillEnd()

        val expected = listOf(
            "initialise asset-1", "sessionWillStart", "playout http://127.0.0.1/stream.mpd", "play",
            "adBreakStarted pre", "adStarted ad-1", "pause", "error PLAYBACK_FAILED", "sessionWillEnd",
        )
        // Both add-ons must hold the identical list, so every event reached each of them in the
        // same order.
        assertEquals(expected, nativeAddon.events)
        assertEquals(expected, appAddon.events)
    }

    @Test
    fun anAddonThatDeclinesIsLeftOutAndAFailedStartIsReportedToTheOthers() {
        val declining = RecordingAddon("declining", takesPart = false)
        val failing = RecordingAddon("failing", failsToStart = true)
        val manager = manager(declining, failing)
        // The declining add-on is dropped once initialise returns false, while the failing one
        // stays in the session until it actually fails.
        assertEquals(listOf(nativeAddon, failing), startSession(manager).addonList)

        // The manager catches the thrown exception and returns it as an AddonError carrying the
        // add-on's name and the exception's message.
        val errors = manager.sessionWillStart(null)
        assertEquals(listOf("failing"), errors.map { it.addonName })
        assertEquals("no start", errors.single().message)
        // The error goes out through the dispatcher to every add-on of the session.
        assertEquals(listOf("initialise asset-1", "sessionWillStart", "addonError failing"), nativeAddon.events)
        manager.nativePlayerWillPlay()
        // After being left out, the declining add-on hears nothing beyond its initialise, not even
        // the play call.
        assertEquals(listOf("initialise asset-1"), declining.events)
        // An add-on that starts later hears the error it missed.
        val late = RecordingAddon("late")
        manager.replayEvents(late)
        assertEquals(listOf("addonError failing"), late.events)
    }

    @Test
    fun anAddonThatStartsLaterHearsThatAnErrorWasResolved() {
        val failing = RecordingAddon("failing", failsToStart = true)
        val manager = manager(failing)
        startSession(manager)
        // The error returned from the failed start is passed straight back as resolved.
        manager.onAddonErrorResolved(manager.sessionWillStart(null).single())

        val late = RecordingAddon("late")
        manager.replayEvents(late)
        // Replay delivers the error and its resolution in the order they happened.
        assertEquals(listOf("addonError failing", "addonErrorResolved failing"), late.events)
    }

    @Test
    fun automaticSsaiThroughTheVamProxyBringsTheRalneTixAddonAndTheAdBreakPolicy() {
        // No app add-ons are given, so the session starts with the native add-on alone.
        val manager = manager()
        startSession(manager)
        // The strategy answers AutomaticSSAI for any playback type, and the proxy configuration
        // enables the VAM proxy.
        val advertising = AdvertisingConfiguration(
            vacUrl = "http://127.0.0.1/vac",
            preferredMediaType = "video/mp4",
            strategyProvider = object : AdvertisingStrategyProvider {
                override fun strategyForType(playbackType: CommonPlaybackType) = AdInsertionMode.AutomaticSSAI
            },
            ssaiConfigurationProvider = object : SSAIConfigurationProvider {
                override fun configurationForType(playbackType: CommonPlaybackType) =
                    ProxyConfig.VamProxy("http://127.0.0.1/proxy", enableVAMProxy = true)
            },
        )
        manager.initialiseAdvertAddons(asset, options, null, advertising, CdnRouteInfo())

        // drop(1) skips the native add-on, which comes first in the list.
        val advertAddons = manager.currentSession.addonList.drop(1)
        assertEquals(listOf(RalneTixAddon::class, AdBreakPolicyAddonImpl::class), advertAddons.map { it::class })
        // The policy's defaults skip no watched break.
        assertEquals(false, manager.shouldSkipWatchedAdBreaks())

        // With advertising off for the session, no advert add-on comes in; a second set is refused.
        val other = manager()
        startSession(other)
        // The same advertising configuration, but with advertising turned off for this session
        // only.
        other.initialiseAdvertAddons(asset, options.copy(advertisingEnabled = false), null, advertising, CdnRouteInfo())
        assertEquals(listOf<AddonListener>(nativeAddon), other.currentSession.addonList)
        // A second advert initialisation on the first manager leaves the list at three entries,
        // the native add-on plus the two advert add-ons, and records two initialisation errors
        // instead.
        manager.initialiseAdvertAddons(asset, options, null, advertising, CdnRouteInfo())
        assertEquals(3, manager.currentSession.addonList.size)
        assertEquals(2, manager.currentSession.initialisationErrorList.size)
    }
}
