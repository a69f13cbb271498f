/*
 * Turns RalneTix session callbacks about VMAP ad breaks and VAST adverts into addon notifications.
 * Each incoming break is converted with toAdBreak and then swapped for a cached stitched break
 * with the same start time. onVmapData fills that cache, so breaks reported before any VMAP data
 * pass through unchanged. The start and end callbacks record the advert and break in progress, and
 * sessionWillRetry uses them to report an ad error and close the open break. Errors and live
 * preroll breaks also go to the second delegate.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads.stitch.StitchedUtils
import ads3.AdBreakData
import ads3.ManifestSource
import ads3.AdBreaks
import ads3.AdData
import ads3.AdInsertionInfo
import ads3.createDefaultInsertionInfo
import ads3.AdInsertionType
import ads3.AdSource
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.QuartileEvent
import app.errors.PlayerError
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.sdk.addon.ralneTix.AddonCallback
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapNonLinearAdData
import java.lang.ref.WeakReference

/**
 * Forwards RalneTix session events to weakly held delegates. If a delegate has been cleared,
 * its events are dropped without error.
 */
internal class RalneTixAnalyticsSessionListenerImpl(
    private val addonNotificationDelegate: WeakReference<out AddonCallbacks>?,
    private val addonCallbackDelegate: WeakReference<out AddonCallback?>?
) : RalneTixSessionListener {

    /**
     * Set by the start and end callbacks and read only by sessionWillRetry, together with
     * currentAdBreak.
     */
    private var currentAdvert: VastAdData? = null
    private var currentAdBreak: VmapAdBreak? = null
    /**
     * Used to convert every break in this class except live preroll breaks, which notifyAdBreaks
     * converts with createDefaultInsertionInfo.
     */
    private val adSource: AdInsertionInfo = AdInsertionInfo(AdInsertionType.SSAI, AdSource.RalneTix)
    /**
     * Replaced as a whole on each onVmapData call and empty until the first one, so until then
     * resolveAdBreak returns its argument.
     */
    private var adBreaks: List<AdBreakData> = listOf()

    override fun onSessionEnded() {
        addonNotificationDelegate?.get()?.onSSAISessionReleased()
    }

    override fun onAdBreakEnd(adBreak: VmapAdBreak) {
        val adBreakWithOffset = resolveAdBreak(adBreak.toAdBreak(adSource))
        addonNotificationDelegate?.get()?.onAdBreakEnded(adBreakWithOffset)
        // Clearing both makes a later sessionWillRetry report nothing for a break that has already
        // ended.
        currentAdvert = null
        currentAdBreak = null
    }

    override fun onAdSkipped(
        advert: VastAdData,
        adBreak: VmapAdBreak
    ) {
        val adBreakWithOffset = resolveAdBreak(adBreak.toAdBreak(adSource))
        addonNotificationDelegate?.get()?.onReportAdStarted(advert.toAdData(), adBreakWithOffset)
    }

    override fun onAdBreakSkipped(adBreak: VmapAdBreak) {
        val adBreakWithOffset = resolveAdBreak(adBreak.toAdBreak(adSource))
        addonNotificationDelegate?.get()?.onReportAdBreakStarted(adBreakWithOffset)
    }

    override fun onAdBreakStart(adBreak: VmapAdBreak) {
        val adBreakWithOffset = resolveAdBreak(adBreak.toAdBreak(adSource))
        addonNotificationDelegate?.get()?.onAdBreakStarted(adBreakWithOffset)
        currentAdvert = null
        // A new break has no advert yet, so a retry at this point reports the error with a null
        // advert.
        currentAdBreak = adBreak
    }

    override fun onAdEnd(
        advert: VastAdData,
        adBreak: VmapAdBreak
    ) {
        val adBreakWithOffset = resolveAdBreak(adBreak.toAdBreak(adSource))
        addonNotificationDelegate?.get()?.onAdEnded(advert.toAdData(), adBreakWithOffset)
        // The break stays open after one of its adverts ends, so a retry between adverts still
        // ends it but passes no advert.
        currentAdvert = null
        currentAdBreak = adBreak
    }

    override fun onAdStart(
        advert: VastAdData,
        adBreak: VmapAdBreak
    ) {
        val adBreakWithOffset = resolveAdBreak(adBreak.toAdBreak(adSource))
        addonNotificationDelegate?.get()?.onAdStarted(advert.toAdData(), adBreakWithOffset)
        currentAdvert = advert
        currentAdBreak = adBreak
    }

    /**
     * Scans the cache linearly and returns the first match. An OffsetAdBreak is compared by
     * originalStartTime and a SimpleAdBreak by startTime. For example, a cached offset break with
     * originalStartTime 600 replaces an incoming break that starts at 600, while an incoming break
     * at 601 is returned as given.
     */
    fun resolveAdBreak(adBreak: AdBreakData): AdBreakData {
        // prefer the ad break cached from the last vmap whose (original) start time matches this one
        return adBreaks.firstOrNull { cachedAdBreak ->
            when (cachedAdBreak) {
                is AdBreakData.OffsetAdBreak -> cachedAdBreak.originalStartTime == adBreak.startTime
                is AdBreakData.SimpleAdBreak -> cachedAdBreak.startTime == adBreak.startTime
            }
        } ?: adBreak
    }

    override fun onQuartileProgress(
        quartile: QuartileEvent,
        adData: CompanionAd,
        adBreak: CompanionAdBreakData
    ) {
        addonNotificationDelegate?.get()?.onReportCompanionAdQuartileReached(quartile, adData, adBreak)
    }

    /**
     * Unlike the start and end callbacks, this forwards the break as given, without running it
     * through resolveAdBreak.
     */
    override fun onQuartileReached(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) {
        addonNotificationDelegate?.get()?.onReportAdQuartileReached(quartile, adData, adBreak)
    }

    override fun sessionWillRetry(error: PlayerError) {
        // Acts only while a break is open, so a retry with no open break sends nothing. It sends
        // the ad error before the break end, then clears the state so the break cannot be ended a
        // second time.
        currentAdBreak?.let {
            val adBreakWithOffset = resolveAdBreak(it.toAdBreak(adSource))
            addonNotificationDelegate?.get()?.onAdError(error, currentAdvert?.toAdData(), adBreakWithOffset)
            addonNotificationDelegate?.get()?.onAdBreakEnded(adBreakWithOffset)
            currentAdvert = null
            currentAdBreak = null
        }
    }

    override fun onError(error: Throwable) {
        // Errors go to the callback delegate, not the notification delegate.
        addonCallbackDelegate?.get()?.onError(error)
    }

    override fun notifyAdBreaks(livePrerollAdBreaks: List<VmapAdBreak>) {
        // Live preroll breaks are not stitched and are not stored in adBreaks, so resolveAdBreak
        // never matches against them.
        addonCallbackDelegate?.get()?.onLivePreroll(livePrerollAdBreaks)
        addonNotificationDelegate?.get()?.onAdBreak(
            adBreakDataHolder = AdBreaks(
                adBreaks = livePrerollAdBreaks.map {
                    // The source is fixed to MEDIA_TAILOR_TRACKING below, whatever produced these
                    // breaks.
                    it.toAdBreak(createDefaultInsertionInfo())
                }, nonLinearAds = listOf(), companionAds = listOf()
            ),
            adBreakSource = ManifestSource.MEDIA_TAILOR_TRACKING
        )
    }

    override fun onVmapData(
        vmapAdBreaks: Collection<VmapAdBreak>,
        vmapNonLinearAdData: Collection<VmapNonLinearAdData>,
        vmapCompanionAdBreakData: Collection<VmapCompanionAdBreakData>,
        adBreakSource: ManifestSource
    ) {

        // transform all the data
        val adBreaksResults = vmapAdBreaks.map { it.toAdBreak(adSource) }
        val nonLinearAdsResults = vmapNonLinearAdData.map { it.toNonLinearAdModel() }
        val companionAdBreaksResults =
            vmapCompanionAdBreakData.map { it.toCompanionAdBreak() }

        // Only linear breaks are stitched and cached. The same stitched list is reported below and
        // is what later resolveAdBreak calls match against.
        adBreaks = StitchedUtils.toStitchedAdBreaks(adBreaksResults)

        addonNotificationDelegate?.get()?.onAdBreak(
            AdBreaks(
                adBreaks = adBreaks,
                nonLinearAds =  nonLinearAdsResults,
                companionAds = companionAdBreaksResults
            ), adBreakSource
        )
    }
}
