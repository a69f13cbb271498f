/*
 * Reports analytics for live preroll ads. Player ad callbacks are matched against VMAP preroll
 * breaks held in a repository, and the matched breaks and adverts go to the AdTrackingDispatcher
 * that this class delegates to. The repository is filled once, at construction. It is cleared when
 * the current break ends. Impressions are not reported when an ad starts: onAdStarted sets a flag,
 * and onAdPositionUpdate reports the impression once the position has gone down and then moves
 * forward.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.AdBreakData
import ads3.AdData
import ads3.QuartileEvent
import ads3.ViewPurpose
import app.errors.PlayerError
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import freewheel.data.VmapAdBreak

internal class RalneTixAdAnalytics(
    livePrerollVmapBreaks: List<VmapAdBreak>,
    private val ralneTixAdTrackingDispatcher: AdTrackingDispatcher,
    logger: Logger2? = null,
) : RalneTixAdBreakTracker, AdTrackingDispatcher by ralneTixAdTrackingDispatcher {

    override val adBreaks: List<VmapAdBreak>
        get() = adBreakManager.livePrerollAdBreaks

    override fun hasNoAdBreaks(): Boolean {
        return adBreakManager.livePrerollAdBreaks.isEmpty()
    }

    private val adBreakManager = RalneTixLivePrerollAdRepositoryImpl(logger)
    private var prerollAdBreaks = livePrerollVmapBreaks

    private var adStarted = false
    private var seekedBack = false
    /**
     * Starts at Long.MAX_VALUE so the first position update is always lower and sets seekedBack.
     * For example, a first update at 0 sets the flag, so after onAdStarted an update at 500
     * reports the impression.
     */
    private var lastPositionMs = Long.MAX_VALUE

    init {
        adBreakManager.livePrerollAdBreaks = prerollAdBreaks
    }

    override fun onAdQuartileReached(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) {
        // Quartiles that have no tracking type mapping are ignored.
        quartile.toTrackingType()?.let {
            // Only the advert from the returned pair is used.
            adBreakManager.createAdTracker(adData, adBreak)?.let { (_, advert) ->
                trackAd(ad = advert, trackingType = it)
            }
        }
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        adBreakManager.findLivePrerollAdBreak(adBreak)?.let {
            trackAdBreak(adBreak = it, trackingType = TrackingEvent2.BREAK_END)
        }

        // BREAK_END is tracked before this check, so the ending break is still found before the
        // stored breaks are cleared.
        if (adBreakManager.isCurrentAdBreak(adBreak)) {
            adBreakManager.clearLivePrerollAdBreaks()
            prerollAdBreaks = emptyList()
        }
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        val adBreak = adBreakManager.findLivePrerollAdBreak(adBreak)
        adBreak?.let {
            trackAdBreak(adBreak = it, trackingType = TrackingEvent2.BREAK_START)
        }
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        adBreakManager.findAdvertForAdData(adData, adBreak).let {
            it?.let {
                trackAd(ad = it, trackingType = TrackingEvent2.COMPLETE)
            }
        }
    }

    override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
        adData?.let {
            adBreakManager.findAdBreakAndAdvert(it, adBreak)?.let { (adBreak, advert) ->
                trackAd(ad = advert, trackingType = TrackingEvent2.ADVERT_ERROR)
                trackAdBreak(adBreak = adBreak, trackingType = TrackingEvent2.ADVERT_ERROR)
                // Returning here stops the fallback below from reporting a second ADVERT_ERROR for
                // the same break.
                return
            }
        }

        // no matching advert: report the error on the ad break only
        val adBreak = adBreakManager.findLivePrerollAdBreak(adBreak)
        adBreak?.let {
            trackAdBreak(it, TrackingEvent2.ADVERT_ERROR)
        }
    }

    override fun onAdPositionUpdate(adPosition: Long, adBreakPosition: Long, adData: AdData, adBreak: AdBreakData) {
        // Any drop in position, including the first update, sets seekedBack.
        if (lastPositionMs > adPosition) {
            seekedBack = true
        } else if (adStarted && seekedBack && adPosition > lastPositionMs) { // started ad is advancing: report its impression once
            adBreakManager.findAdvertForAdData(adData, adBreak)?.let {
                trackAd(ad = it, trackingType = TrackingEvent2.ADVERT_IMPRESSION)
            }
            // Both flags are reset, so the next impression needs another onAdStarted and another
            // drop in position.
            adStarted = false
            seekedBack = false
        }
        lastPositionMs = adPosition
    }

    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        adBreakManager.findAdBreakAndAdvert(adData, adBreak)?.let { (adBreak, advert) ->
            trackAd(ad = advert, trackingType = TrackingEvent2.ADVERT_SKIPPED)
            trackAdBreak(adBreak = adBreak, trackingType = TrackingEvent2.ADVERT_SKIPPED)
        }
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        // This only arms impression reporting; onAdPositionUpdate sends the impression.
        adStarted = true
    }

    override fun provideAdvertisingOverlayViews(): List<ViewPurpose> {
        // No advertising overlay views are provided.
        return emptyList()
    }
}
