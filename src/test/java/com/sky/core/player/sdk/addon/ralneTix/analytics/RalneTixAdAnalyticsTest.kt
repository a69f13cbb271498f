package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.AdBreakType
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdPodPosition
import ads3.AdSource
import ads3.QuartileEvent
import app.errors.PlayerError
import com.sky.core.player.addon.common.metadata.TrackingType
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapLinearAdData
import freewheel.data.VmapNonLinearAdData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A live pre-roll tracker built by VmapAnalyticsFactoryImpl reports the break and ad events of the
 * playing pre-roll to its tracking dispatcher.
 */
class RalneTixAdAnalyticsTest {

    private val ssai = AdInsertionInfo(AdInsertionType.SSAI, AdSource.RalneTix)

    private fun preroll(id: String, vararg adIds: String) = VmapAdBreak(
        identifier = id,
        ads = adIds.mapIndexed { i, adId -> VastAdData(adId, duration = 10_000L, positionWithinAdBreak = AdPodPosition(i, adIds.size, AdBreakType.PreRoll)) },
        positionWithinStream = AdPodPosition(0, 1, AdBreakType.PreRoll),
    )

    /** Records what the tracker reports, as "break-id TYPE" or "ad-id TYPE". */
    private class RecordingDispatcher : AdTrackingDispatcher {
        val reports = mutableListOf<String>()
        var cachingAskedFor: Boolean? = null
        override fun trackCompanionAd(companionAdData: VmapCompanionAdBreakData, trackingType: TrackingType) = Unit
        override fun trackNonLinearAd(nonLinearAdData: VmapNonLinearAdData, trackingType: TrackingType) = Unit
        override fun trackAdBreak(adBreak: VmapAdBreak, trackingType: TrackingType, onReportAdBreakEvent: (() -> Unit)?) {
            reports += "${adBreak.identifier} $trackingType"
        }
        override fun trackAd(ad: VastAdData, trackingType: TrackingType, onReportAdEvent: (() -> Unit)?) {
            reports += "${ad.adId} $trackingType"
        }
        override fun trackQuartileForAdvert(quartile: QuartileEvent, ad: VastAdData, onReportQuartileEvent: (() -> Unit)?) = Unit
        override fun trackQuartileForAd(quartile: QuartileEvent, ad: VmapLinearAdData, onReportQuartileEvent: (() -> Unit)?) = Unit
        override fun onVmapAdBreaks(vmapAdBreaks: Collection<VmapAdBreak>) = Unit
        override fun addObserver(observer: RalneTixTrackingListener) = Unit
    }

    private val dispatcher = RecordingDispatcher()
    private val factory = VmapAnalyticsFactoryImpl(null, object : AdTrackingDispatcherFactory {
        override fun create(enableCaching: Boolean): AdTrackingDispatcher = dispatcher.also { it.cachingAskedFor = enableCaching }
    })

    @Test
    fun livePrerollIsTrackedFromBreakStartToBreakEnd() {
        val vmap = preroll("pre-1", "a1")
        val tracker = factory.createSession(listOf(vmap), disablePreInit = true)
        val adBreak = vmap.toAdBreak(ssai)
        val ad = adBreak.ads[0]

        tracker.onAdBreakStarted(adBreak)
        tracker.onAdStarted(ad, adBreak)
        tracker.onAdPositionUpdate(0, 0, ad, adBreak)
        tracker.onAdPositionUpdate(1_000, 1_000, ad, adBreak)
        tracker.onAdPositionUpdate(2_000, 2_000, ad, adBreak)
        tracker.onAdQuartileReached(QuartileEvent.MID_POINT, ad, adBreak)
        tracker.onAdQuartileReached(QuartileEvent.VIEWED_TO_COMPLETION, ad, adBreak)
        tracker.onAdEnded(ad, adBreak)
        assertFalse(tracker.hasNoAdBreaks())
        tracker.onAdBreakEnded(adBreak)

        // VMAP trackers ask for a dispatcher without caching, whatever disablePreInit says.
        assertEquals(false, dispatcher.cachingAskedFor)
        // One impression once the started ad advances; only first, mid and third quartiles are tracked.
        assertEquals(
            listOf("pre-1 BREAK_START", "a1 ADVERT_IMPRESSION", "a1 MID_POINT", "a1 COMPLETE", "pre-1 BREAK_END"),
            dispatcher.reports,
        )
        assertTrue(tracker.hasNoAdBreaks())
    }

    @Test
    fun adErrorsAreReportedOnTheAdAndBreakOnceOrOnTheBreakAlone() {
        val vmap = preroll("pre-1", "a1")
        val other = preroll("pre-2", "b1").toAdBreak(ssai)
        val tracker = factory.createSession(listOf(vmap), disablePreInit = false)
        val adBreak = vmap.toAdBreak(ssai)
        val error = PlayerError("A-1", "ad failed")

        tracker.onAdError(error, adBreak.ads[0], adBreak)
        // An ad this break doesn't hold, or no ad: the error goes on the break only.
        tracker.onAdError(error, other.ads[0], adBreak)
        tracker.onAdError(error, null, adBreak)
        // A break the tracker doesn't know reports nothing.
        tracker.onAdError(error, other.ads[0], other)
        tracker.onAdBreakStarted(other)
        // Ending a break that isn't the current one keeps the pre-roll breaks.
        tracker.onAdBreakEnded(other)

        assertEquals(
            listOf("a1 ADVERT_ERROR", "pre-1 ADVERT_ERROR", "pre-1 ADVERT_ERROR", "pre-1 ADVERT_ERROR"),
            dispatcher.reports,
        )
        assertFalse(tracker.hasNoAdBreaks())
    }
}
