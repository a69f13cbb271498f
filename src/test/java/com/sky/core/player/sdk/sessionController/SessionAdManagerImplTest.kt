/*
 * Tests the session ad manager's handling of SCTE-35 cues through fetchVacAds. Each test builds a
 * real add-on manager around a stub in-stream loader and initialises its session. It then wires
 * the ad manager to a DI container whose signal source looks cues up in the events map. The test
 * fills events, calls fetchVacAds with a position and a key into that map, and checks the returned
 * breaks against what the loader recorded in requests and cues. The singleton signal source reads
 * events only when a signal is parsed, so cues may be added after the ad manager is built but must
 * be present before fetchVacAds runs.
 */
package com.sky.core.player.sdk.sessionController

import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import ads3.AdBreakData
import ads3.AdBreakType
import ads3.AdBreaks
import ads3.AdData
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdPlacementMode
import ads3.AdPodPosition
import ads3.AdSource
import ads3.AdStatus
import ads3.AssetCueData
import ads3.CompanionRenderMode
import ads3.CreativeGroup
import ads3.PlayoutAdData
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.InstreamCsaiAdsLoader
import com.sky.core.player.addon.common.InternalAddonApi
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.sdk.addon.AddonManagerImpl
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.data.EntitlementKey
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.util.ScteSignalSource
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import media.scte35.SpliceCommandType
import media.scte35.SpliceEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import playback.session.PlaybackParams
import strings.StringDecoder
import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.prefetch.addonManager

/**
 * The ad manager's SCTE-35 breaks: a time-signal cue fetches its in-stream CSAI ads through the
 * session's add-on manager and the breaks are placed at the cue; each cue counts once as a
 * mid-roll.
 */
@OptIn(InternalAddonApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionAdManagerImplTest {

    /** An add-on that loads in-stream CSAI ads, answering each cue with the breaks given. */
    private class InstreamLoader(private val answer: (AssetCueData) -> AdBreaks) : AddonListener, InstreamCsaiAdsLoader {
        /**
         * Every AssetCueData the manager asked for ads with, in call order. The second test relies
         * on this staying empty to show that no fetch happened.
         */
        val requests = mutableListOf<AssetCueData>()
        /**
         * Placement position of each cue the add-on was told about, in order, repeats included.
         */
        val cues = mutableListOf<Long>()

        override fun name() = "instream"
        /**
         * Accepts every initialisation and ignores all of its arguments.
         */
        override fun initialise(
            sessionItem: PlaybackAsset,
            sessionOptions: AdsConfiguration?,
            userMetadata: SessionTrackingData?,
            prefetchStage: InitialisationState,
            remoteConfigData: CdnRouteInfo,
        ) = true

        /**
         * Records only the cue's position; the first test compares these against the cues it sent,
         * including the repeated one.
         */
        override fun onAdCueProcessed(adCue: SpliceEvent) {
            cues += adCue.placementPosition
        }

        /**
         * The request is recorded before answer runs, so it is logged even when answer throws, as
         * the failing loader in the second test does.
         */
        override suspend fun getInstreamCSAIAds(params: AssetCueData): AdBreaks = answer(params.also { requests += it })

        /**
         * Returns no playout ad data; only the in-stream path is exercised here.
         */
        override suspend fun loadAds(
            userMetadata: SessionTrackingData?,
            sessionData: PlaybackParams?,
            assetMetadata: AssetMetadata?,
            playoutResponse: CommonPlayoutResponseData,
            assetId: String,
            isPrefetch: Boolean,
            selectedAudio: String?,
            selectedSubtitle: String?,
            territory: String?,
            usesManifestManipulator: Boolean,
            audioCodec: String,
        ): PlayoutAdData? = null
    }

    /**
     * Parent job for the add-on manager; being a SupervisorJob, one failed child does not cancel
     * its siblings.
     */
    private val job = SupervisorJob()

    /**
     * Builds the add-on manager with the single add-on and blocks on the Deferred from
     * initialiseSession, so the add-on is initialised before the ad manager uses it.
     */
    private fun addonManager(addon: AddonListener): AddonManagerImpl {
        val manager = addonManager(job, listOf(addon))
        runBlocking {
            manager.initialiseSession(
                PlaybackAsset("asset-1", CommonPlaybackType.Linear),
                AdsConfiguration(advertisingEnabled = true, isAdsOnPauseEnabled = false),
                null, InitialisationState.NotApplicable, CdnRouteInfo(), "aac"
            ).await()
        }
        return manager
    }

    /** The cues the signals stand for, as the SCTE-35 parser gives them. */
    private val events = mutableMapOf<String, SpliceEvent>()

    /**
     * Builds a real SessionAdManagerImpl over a DI container holding only the configuration, the
     * advertising configuration, a 1920 by 1080 pair and the cue parser.
     */
    private fun adManager(addon: AddonListener): SessionAdManagerImpl {
        val sdkConfiguration = PlayerConfiguration2(EntitlementKey("provider", AppBrand.Now, "GB"))
        val coreInjector = DI {
            bind<PlayerConfiguration2>() with instance(sdkConfiguration)
            bind<AdvertisingConfiguration>() with instance(sdkConfiguration.createAdvertisingConfiguration("video/mp4"))
            // The size pair is bound under a tag taken from StringDecoder.
            bind<Pair<Int, Int>>(tag = StringDecoder.decode(39237)) with instance(1920 to 1080)
            bind<ScteSignalSource>() with singleton {
                object : ScteSignalSource {
                    /**
                     * Ignores the signal's position and looks up only its string. A key missing
                     * from events yields null, which the second test uses for the "unknown"
                     * signal.
                     */
                    override fun parseSignal(signal: Pair<Long, String>) = events[signal.second]
                }
            }
        }
        return SessionAdManagerImpl(SessionMetadata(), addonManager(addon), coreInjector)
    }

    /**
     * A valid cue lasting 30,000 ms whose id also names its cue and its asset id; the command type
     * defaults to TIME_SIGNAL. That 30,000 ms duration is why every request carries "30.0"
     * seconds.
     */
    private fun cue(id: Long, position: Long, type: SpliceCommandType = SpliceCommandType.TIME_SIGNAL) = SpliceEvent(
        placementPosition = position, duration = 30_000L, hasElapsedProgress = false, id = id, cue = "cue-$id",
        segmentationType = 0x30, assetId = "asset-$id", adBreakNumber = 1, isValid = true, messageType = type,
        spliceTimeAndAdjustment = null, scte35AdvertData = null,
    )

    /**
     * A one-ad, 15,000 ms CSAI break starting at 0. The given type sets both the ad's pod position
     * and the break's, which is how the pre-roll and the mid-roll are told apart.
     */
    private fun adBreak(identifier: String, type: AdBreakType) = AdBreakData.SimpleAdBreak(
        identifier = identifier,
        ads = listOf(AdData("ad-$identifier", "ad-$identifier", null, 15_000L, status = AdStatus.Unwatched, positionWithinAdBreak = AdPodPosition(0, 1, type))),
        totalDuration = 15_000L,
        positionWithinStream = AdPodPosition(0, 1, type),
        playerType = AdPlacementMode.Main,
        streamType = CompanionRenderMode.InStream,
        startTime = 0L,
        eventSource = AdInsertionInfo(AdInsertionType.CSAI, AdSource.VAM),
    )

    @Test
    fun timeSignalCueBringsItsMidRollsAtTheCueAndCountsOncePerCue() {
        // One overlay group returned with every answer, so nonLinearAds gains it once per
        // successful fetch.
        val overlay = CreativeGroup("overlay", "overlay-1", emptyList(), AdStatus.Unwatched)
        // Every cue gets the same answer: a pre-roll, a mid-roll and the overlay.
        val loader = InstreamLoader {
            AdBreaks(listOf(adBreak("pre", AdBreakType.PreRoll), adBreak("mid", AdBreakType.MidRoll)), listOf(overlay), emptyList())
        }
        val manager = adManager(loader)
        events["a"] = cue(1, 60_000L)
        events["b"] = cue(2, 120_000L)
        val nonLinearAds = mutableListOf<CreativeGroup>()

        // Cue "a" is fetched twice, to show that a repeat still reaches the add-ons but is not
        // counted again.
        val first = runBlocking { manager.fetchVacAds(60_000L to "a", true, nonLinearAds) }
        val again = runBlocking { manager.fetchVacAds(60_000L to "a", true, nonLinearAds) }
        val second = runBlocking { manager.fetchVacAds(120_000L to "b", true, nonLinearAds) }

        // The pre-roll is dropped; the mid-roll is moved to the cue.
        assertEquals(listOf("mid"), first!!.map { it.identifier })
        // The mid-roll's start time of 0 is replaced by the cue's placement of 60,000 ms, and so
        // is its in-stream start time.
        assertEquals(60_000L, first.single().startTime)
        assertEquals(60_000L, first.single().inStreamStartTime)
        assertEquals(120_000L, second!!.single().startTime)
        // The repeated cue still returns its single mid-roll.
        assertEquals(1, again!!.size)
        // The add-ons hear of every cue; the request carries the cue's asset, its duration in
        // seconds and the mid-roll count, which a repeated cue does not advance.
        assertEquals(listOf(60_000L, 60_000L, 120_000L), loader.cues)
        assertEquals(listOf("asset-1", "asset-1", "asset-2"), loader.requests.map { it.assetId })
        assertEquals(listOf("30.0", "30.0", "30.0"), loader.requests.map { it.durationInSeconds })
        // The count sent is one more than the distinct cues counted before the request. So a sends
        // 1 and is counted, the repeat of a sends 2 and is not counted again, and b also sends 2.
        assertEquals(listOf("1", "2", "2"), loader.requests.map { it.midRollAdCount })
        // The overlay is appended on each of the three fetches, the repeat included.
        assertEquals(listOf(overlay, overlay, overlay), nonLinearAds)
    }

    @Test
    fun cueThatIsNoTimeSignalOrNotFetchedOrFailsGivesNoFetchedBreak() {
        // Throws on every fetch, so any request that reaches the loader is recorded and then
        // fails.
        val loader = InstreamLoader { throw IllegalStateException("no ads server") }
        val manager = adManager(loader)
        // SPLICE_NULL is not a time signal, so this cue gives no fetched break.
        events["null"] = cue(1, 10_000L, SpliceCommandType.SPLICE_NULL)
        // A time signal with a negative placement position also gives no break.
        events["before"] = cue(2, -1L)
        events["local"] = cue(3, 20_000L)
        events["failing"] = cue(4, 30_000L)
        events["next"] = cue(5, 40_000L)
        val nonLinearAds = mutableListOf<CreativeGroup>()

        assertEquals(emptyList<AdBreakData>(), runBlocking { manager.fetchVacAds(0L to "null", true, nonLinearAds) })
        assertEquals(emptyList<AdBreakData>(), runBlocking { manager.fetchVacAds(0L to "before", true, nonLinearAds) })
        // "unknown" has no entry in events, so the signal source returns null for it.
        assertEquals(emptyList<AdBreakData>(), runBlocking { manager.fetchVacAds(0L to "unknown", true, nonLinearAds) })
        // None of the three cues above reached the loader.
        assertTrue(loader.requests.isEmpty())

        // Without fetching, the cue itself becomes the break.
        val local = runBlocking { manager.fetchVacAds(0L to "local", false, nonLinearAds) }!!.single()
        assertEquals("3", local.identifier)
        assertEquals(20_000L, local.startTime)
        assertEquals(30_000L, local.totalDuration)
        assertTrue(loader.requests.isEmpty())

        // A failed fetch gives no break, but its cue still counts.
        assertEquals(emptyList<AdBreakData>(), runBlocking { manager.fetchVacAds(0L to "failing", true, nonLinearAds) })
        runBlocking { manager.fetchVacAds(0L to "next", true, nonLinearAds) }
        // The failing cue sent count 1 and was still counted, so "next" sends 2.
        assertEquals(listOf("1", "2"), loader.requests.map { it.midRollAdCount })
        // Neither fetch returned anything, so no overlay was appended.
        assertTrue(nonLinearAds.isEmpty())
    }
}
