/*
 * Turns playhead positions into ad break and ad transitions for a RalneTix stream, sends tracking
 * events for them and passes the results on to registered session listeners.
 * updatePlayheadPosition looks up the break and ad at a position in repo and assigns them to two
 * observable properties, whose change handlers send the end event of the old value before the
 * start event of the new one. Tracking data arrives through awaitAvailRange or loadAvails, which
 * hand the avails to repo.initialize. Quartile, companion and non-linear callbacks are resolved
 * through repo lookups before they are tracked. The instance registers itself with repo and the
 * dispatcher when it is constructed, and release detaches it from repo and drops its listeners.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.AdBreakData
import ads3.AdData
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdSource
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.ManifestSource
import ads3.QuartileEvent
import app.errors.PlayerError
import com.sky.core.player.addon.common.internal.util.Logger2 as Logger
import com.sky.core.player.addon.common.metadata.TrackingEvent2 as TrackingEvent
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixAvail
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixNonLinearAvail
import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixService
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapNonLinearAdData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import strings.StringDecoder
import kotlin.properties.Delegates

/**
 * Analytics session that follows the playhead through RalneTix ad breaks, sends tracking events
 * and forwards them to registered listeners. Interface members not overridden here are forwarded
 * to ralneTixAdTrackingDispatcher by Kotlin delegation.
 */
internal class RalneTixAnalyticsSessionImpl(
    private val analyticsUrl: String,
    private val networkService: RalneTixService,
    private val repo: RalneTixAdsManager,
    private val scope: CoroutineScope,
    private val isAdsOnPauseEnabled: Boolean,
    private val isFrameAdsEnabled: Boolean,
    private val isInfiniteDvrWindow: Boolean,
    private val disablePreInit: Boolean,
    private val ralneTixAdTrackingDispatcher: AdTrackingDispatcher,
    private val logger: Logger? = null
) :
    RalneTixAnalyticsSession,
    VmapDataListener,
    RalneTixTrackingListener,
    AdTrackingDispatcher by ralneTixAdTrackingDispatcher {
    // Used internally for externally listening to analytics session events
    private val listeners = mutableListOf<RalneTixSessionListener>()

    // Identifiers of ad breaks whose BREAK_START and BREAK_END were already sent from the playhead position
    private var reportedBreakIds = mutableListOf<String>()

    /**
     * Registering here lets repo and the dispatcher call back into this object (onVmapData, the
     * quartile callbacks and the report methods) from the moment construction ends.
     */
    init {
        repo.addEventListener(this)
        ralneTixAdTrackingDispatcher.addObserver(this)
    }

    /**
     * Assigning a break with the same identifier does nothing, so repeated playhead updates inside
     * one break send no events. A change from break A to B ends A and then starts B. A change from
     * null to A only starts A, and from A to null only ends A.
     */
    private var currentAdBreak: VmapAdBreak? by Delegates.observable(null) { _, oldValue, newValue ->
        // Code block below safely deals with comparing null case
        if (oldValue?.identifier == newValue?.identifier) return@observable
        oldValue?.let { notifyAdBreakEnd(adBreak = it) }
        newValue?.let { notifyAdBreakStart(adBreak = it) }
    }

    /**
     * Ads are compared by adId alone, so a different VastAdData object carrying the same adId
     * counts as the same ad and fires nothing.
     */
    private var currentAd: VastAdData? by Delegates.observable(null) { _, oldValue, newValue ->
        // Code block below safely deals with comparing null case
        if (oldValue?.adId == newValue?.adId) return@observable
        oldValue?.let { notifyAdComplete(ad = it) }
        newValue?.let { notifyAdStart(ad = it) }
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per event, and removeListener
     * removes one occurrence.
     */
    override fun addListener(listener: RalneTixSessionListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: RalneTixSessionListener) {
        listeners.remove(listener)
    }

    // Internal methods for notifying external updates

    private fun notifyAdBreakEnd(adBreak: VmapAdBreak) {
        // BREAK_END is tracked before listeners hear of the end, while notifyAdBreakStart tells
        // listeners first and tracks afterwards.
        trackAdBreak(adBreak, TrackingEvent.BREAK_END)
        listeners.forEach { it.onAdBreakEnd(adBreak = adBreak) }
    }

    private fun notifyAdBreakStart(adBreak: VmapAdBreak) {
        listeners.forEach { it.onAdBreakStart(adBreak = adBreak) }
        // The lambda that reports onAdBreakSkipped is handed to trackAdBreak, and that call
        // decides when it runs.
        trackAdBreak(adBreak, TrackingEvent.BREAK_START) {
            listeners.forEach { it.onAdBreakSkipped(adBreak = adBreak) }
        }
    }

    private fun notifyAdComplete(ad: VastAdData) {
        trackAd(ad, TrackingEvent.COMPLETE)
        // currentAdBreak is read at the moment of the call, so onAdEnd reaches listeners only
        // while a break is still set.
        currentAdBreak?.let {
            listeners.forEach { listener -> listener.onAdEnd(ad, it) }
        }
    }

    private fun notifyAdStart(ad: VastAdData) {
        // onAdStart needs a current break; with none set, the impression is still tracked but
        // listeners get no start.
        currentAdBreak?.let {
            listeners.forEach { listener -> listener.onAdStart(ad, it) }
        }
        trackAd(ad, TrackingEvent.ADVERT_IMPRESSION) {
            currentAdBreak?.let {
                listeners.forEach { listener -> listener.onAdSkipped(ad, it) }
            }
        }
    }

    private fun trackCompanionAdBreak(companionAdBreakData: CompanionAdBreakData, trackingType: TrackingEvent) {
        // Nothing is tracked when repo finds no companion ad for the given break data.
        repo.getCompanionAd(companionAdBreakData)?.let { trackCompanionAd(it, trackingType) }
    }

    private fun trackNonLinearAdData(nonLinearAdData: CreativeGroup, trackingType: TrackingEvent) {
        repo.getNonLinearAdFor(nonLinearAdData)?.let {
            trackNonLinearAd(it, trackingType)
        }
    }

    /**
     * Runs block only when both the break and the ad are present, returning Unit in that case and
     * null otherwise, so callers can chain ?: run for the missing case.
     */
    private inline fun runWithBreakAndAd(
        adBreak: VmapAdBreak?,
        adData: VastAdData?,
        block: (VmapAdBreak, VastAdData) -> Unit
    ): Unit? {
        return if (adBreak != null && adData != null) block(adBreak, adData) else null
    }

    /**
     * Across the non-linear and companion callbacks, start maps to BREAK_START, on maps to
     * BREAK_END and end maps to ADVERT_IMPRESSION.
     */
    override fun endNonLinearAd(nonLinearAdData: CreativeGroup) {
        trackNonLinearAdData(nonLinearAdData, TrackingEvent.ADVERT_IMPRESSION)
    }

    override fun startCompanionAdBreak(companionAdBreakData: CompanionAdBreakData) {
        trackCompanionAdBreak(companionAdBreakData, TrackingEvent.BREAK_START)
    }

    override fun onNonLinearAd(nonLinearAdData: CreativeGroup) {
        trackNonLinearAdData(nonLinearAdData, TrackingEvent.BREAK_END)
    }

    override fun startNonLinearAd(nonLinearAdData: CreativeGroup) {
        trackNonLinearAdData(nonLinearAdData, TrackingEvent.BREAK_START)
    }

    override fun onCompanionAdBreak(companionAdBreakData: CompanionAdBreakData) {
        trackCompanionAdBreak(companionAdBreakData, TrackingEvent.BREAK_END)
    }

    override fun onCompanionAdQuartileReached(
        quartile: QuartileEvent,
        companionAd: CompanionAd,
        companionAdBreak: CompanionAdBreakData
    ) {
        // When repo finds no matching companion break, the method returns without tracking or
        // notifying. Only the second component is used.
        val (_, advert) = repo.findCompanionAdBreak(
            companionAdData = companionAd,
            companionAdBreakData = companionAdBreak
        )
            ?: return
        // Listener notification is passed to trackQuartileForAd as a callback, not called
        // directly.
        trackQuartileForAd(quartile, advert) {
            listeners.forEach { it.onQuartileProgress(quartile, companionAd, companionAdBreak) }
        }
    }

    override fun endCompanionAdBreak(companionAdBreakData: CompanionAdBreakData) {
        trackCompanionAdBreak(companionAdBreakData, TrackingEvent.ADVERT_IMPRESSION)
    }

    override suspend fun awaitAvailRange(range: ClosedRange<Long>?) {
        // A failure of fetchTrackingResponse is caught, logged and delivered to each listener's
        // onError, so it is not rethrown to the caller.
        withContext(scope.coroutineContext) {
            runCatching { networkService.fetchTrackingResponse(analyticsUrl) }
                .onSuccess {
                    // The constructor flags are passed on unchanged, with MEDIA_TAILOR_TRACKING as
                    // the source, which onVmapData checks when pre-init is disabled. A null range
                    // is passed through as null.
                    loadAvails(
                        it.avails,
                        it.nonLinearAvails,
                        range,
                        isAdsOnPauseEnabled,
                        isFrameAdsEnabled,
                        isInfiniteDvrWindow,
                        disablePreInit,
                        ManifestSource.MEDIA_TAILOR_TRACKING
                    )
                }
                .onFailure { error ->
                    logger?.error("${StringDecoder.decode(9233)}$error")
                    listeners.forEach { it.onError(error) }
                }
        }
    }

    override fun updatePlayheadPosition(positionInMs: Long) {
        // The break is assigned before the ad, so the observer of currentAd reads the new break
        // when it calls onAdStart.
        repo.getAdAt(positionInMs)?.let { (adBreak, ad) ->
            currentAdBreak = adBreak
            currentAd = ad
        } ?: run {
            // The ad is cleared before the break, so notifyAdComplete still sees the old break and
            // listeners receive onAdEnd with it.
            currentAd = null
            currentAdBreak = null
        }
        // Send BREAK_START and BREAK_END once for a break at this position that was not reported yet
        repo.getAdBreakAt(positionInMs)?.let { adBreak ->
            if (reportedBreakIds.contains(adBreak.identifier).not()) {
                trackAdBreak(adBreak, TrackingEvent.BREAK_START)
                trackAdBreak(adBreak, TrackingEvent.BREAK_END)
                // Identifiers are added here and never removed, so seeking back into break X after
                // it was reported does not send the pair again.
                reportedBreakIds.add(adBreak.identifier)
            }
        }
    }

    /**
     * Hands every argument to repo.initialize unchanged; no state in this class is touched.
     */
    override fun loadAvails(
        responseAvails: List<RalneTixAvail>,
        responseNonLinearAvails: List<RalneTixNonLinearAvail>,
        rangeInMilliseconds: ClosedRange<Long>?,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        adBreakSource: ManifestSource
    ) {
        repo.initialize(
            responseAvails,
            responseNonLinearAvails,
            rangeInMilliseconds,
            isAdsOnPauseEnabled,
            isFrameAdsEnabled,
            isInfiniteDvrWindow,
            disablePreInit,
            adBreakSource
        )
    }

    override fun reportAdEvent(adId: String, trackingType: TrackingEvent) {
        // An event for any ad other than the current one is logged and dropped.
        if (currentAd?.adId == adId) {
            when (trackingType) {
                // An ADVERT_IMPRESSION reported this way reaches listeners as onAdSkipped, and
                // other tracking types are only logged.
                TrackingEvent.ADVERT_IMPRESSION -> {
                    runWithBreakAndAd(currentAdBreak, currentAd) { adBreak, VastAdData ->
                        listeners.forEach { it.onAdSkipped(VastAdData, adBreak) }
                    } ?: run {
                        // currentAd is known to be set here because its adId matched, so this
                        // branch runs when no break is current.
                        logger?.error(
                            StringDecoder.decode(19618)
                        )
                    }
                }
                else -> {
                    logger?.error("${StringDecoder.decode(19619)}$trackingType${StringDecoder.decode(19620)}")
                }
            }
        } else {
            logger?.error("${StringDecoder.decode(19616)}$adId${StringDecoder.decode(19617)}")
        }
    }

    override fun reportIdentifierEvent(identifier: String, trackingType: TrackingEvent) {
        // Follows the same pattern as reportAdEvent: BREAK_START for the current break is surfaced
        // as onAdBreakSkipped, and anything else is logged.
        if (currentAdBreak?.identifier == identifier) {
            when (trackingType) {
                TrackingEvent.BREAK_START -> {
                    this.currentAdBreak?.let {
                        listeners.forEach { listener -> listener.onAdBreakSkipped(it) }
                    }
                }
                else -> {
                    logger?.error("${StringDecoder.decode(19662)}$trackingType${StringDecoder.decode(19663)}")
                }
            }
        } else {
            logger?.error("${StringDecoder.decode(19660)}$identifier${StringDecoder.decode(19661)}")
        }
    }

    override fun reportAdQuartile(quartile: QuartileEvent, adId: String) {
        if (currentAd?.adId == adId) {
            // Converts to ads3 types marked as SSAI from RalneTix before notifying listeners.
            // With no current break, the error is logged.
            currentAdBreak?.let { adBreak ->
                currentAd?.let { ad ->
                    val cabAmAdBreak = adBreak.toAdBreak(
                        AdInsertionInfo(
                            AdInsertionType.SSAI, AdSource.RalneTix
                        )
                    )
                    // The break and ad are converted on each call, and every listener receives the
                    // same converted pair.
                    val cabAmAd = ad.toAdData()

                    listeners.forEach {
                        it.onQuartileReached(quartile, cabAmAd, cabAmAdBreak)
                    }
                }
            } ?: run {
                logger?.error(StringDecoder.decode(19636))
            }
        } else {
            // A quartile for an ad other than the current one is logged and not forwarded.
            logger?.error("${StringDecoder.decode(19634)}$adId${StringDecoder.decode(19635)}")
        }
    }

    override fun onAdQuartileReached(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) {
        // When createAdTracker returns null, nothing is tracked and no listener is notified. Only
        // the second component is used.
        val (_, vmapAd) = repo.createAdTracker(
            ad = adData,
            adBreak = adBreak
        )
            ?: return
        trackQuartileForAdvert(quartile, vmapAd) {
            listeners.forEach { it.onQuartileReached(quartile, adData, adBreak) }
        }
    }

    override fun onVmapData(
        vmapAdBreaks: Collection<VmapAdBreak>,
        vmapNonLinearAdData: Collection<VmapNonLinearAdData>,
        vmapCompanionAdBreakData: Collection<VmapCompanionAdBreakData>,
        adBreakSource: ManifestSource
    ) {
        // Listeners receive the data for every source, before any hand-off to onVmapAdBreaks.
        listeners.forEach {
            it.onVmapData(vmapAdBreaks, vmapNonLinearAdData, vmapCompanionAdBreakData, adBreakSource)
        }

        // With pre-init disabled, ad breaks from the tracking response are handed to the dispatcher here
        if (disablePreInit && adBreakSource == ManifestSource.MEDIA_TAILOR_TRACKING) {
            onVmapAdBreaks(vmapAdBreaks)
        }
    }

    /**
     * Only forwards the error to listeners, leaving the current break, the current ad and the
     * reported identifiers unchanged.
     */
    override fun sessionWillRetry(error: PlayerError) {
        listeners.forEach { listener -> listener.sessionWillRetry(error) }
    }

    /**
     * After this, repo events stop reaching this object and current listeners get nothing further.
     * A listener added later would be notified again.
     */
    override fun release() {
        repo.removeEventListener(this)
        listeners.clear()
    }

    companion object {
        const val serialVersionUID = 0L

        /**
         * Runs when the class is initialized, before any instance exists, so the registration
         * comes before every StringDecoder.decode call in the instance methods.
         */
        init {
            StringDecoder.register(RalneTixAnalyticsSessionImpl::class.java, 478)
        }
    }
}
