/*
 * Keeps the player's view of ad schedules up to date across repeated responses: linear ad breaks
 * keyed by avail id, a pause-ad list, and companion ad breaks keyed by avail id. Each call to
 * initialize merges a response into these stores, carries the fired state of tracking events over
 * to replacement objects, prunes entries and notifies registered listeners only when an ad break
 * was added, replaced, removed or expired, or the pause-ad list changed. Position lookups go
 * through two time-range indexes that are rebuilt from the linear store after a merge changes it,
 * so they are empty until the first initialize with avails.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.util.ConditionalActions.forEachWhere
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixAvail
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixNonLinearAvail
import ads3.AdBreakData
import ads3.AdData
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.ManifestSource
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapLinearAdData
import freewheel.data.VmapNonLinearAdData
import io.ktor.util.collections.ConcurrentMap

internal class RalneTixMainAssetAdRepositoryImpl(
    private val deviceContext: AddonConfig,
) : RalneTixAdsManager {
    private val listeners = mutableListOf<VmapDataListener>()
    private val adBreaks = ConcurrentMap<String, VmapAdBreak>()
    /**
     * Replaced as a whole by rebuildIndexes rather than edited in place; keys are ranges of
     * playback positions in milliseconds for each ad.
     */
    private var adIndex = ConcurrentMap<ClosedRange<Long>, AdBreakAndAdvert>()
    /**
     * Holds only ad breaks with no ads, each under a two-second window centred on its start.
     */
    private var adBreakIndex = ConcurrentMap<ClosedRange<Long>, VmapAdBreak>()
    private var nonLinearAds: List<VmapNonLinearAdData> = emptyList()
    private val companionAdBreaks = ConcurrentMap<String, VmapCompanionAdBreakData>()

    companion object {
        // Starting offset for laying ads out back to back inside a break.
        const val ZERO_OFFSET = 0L
    }

    /**
     * Used for companion breaks when the DVR window is infinite; a null range removes nothing and
     * returns false.
     */
    private fun clearExpiredCompanionAdBreaks(
        rangeInMilliseconds: ClosedRange<Long>?,
    ): Boolean = rangeInMilliseconds?.let { range ->
        var hasAdBreaksChanged = false
        companionAdBreaks.entries.forEach { companionAdBreakData ->
            val companionAdBreakEndTime = companionAdBreakData.value.startTimeInSeconds + companionAdBreakData.value.totalDurationSeconds
            if (companionAdBreakEndTime * 1000 < range.endInclusive) {
                companionAdBreaks.remove(companionAdBreakData.key)
                hasAdBreaksChanged = true
            }
        }
        hasAdBreaksChanged
    } ?: false

    private fun removeAbsentAdBreaks(responseAvails: List<RalneTixAvail>): Boolean {
        var hasAdBreaksChanged = false
        // The predicate matches stored ids that no avail in the response carries, and the action
        // removes that break and records the change; an empty response therefore matches every
        // stored id.
        adBreaks.keys.forEachWhere(
            predicate = { adBreakIdentifier -> responseAvails.none { it.availId == adBreakIdentifier } },
        ) { existingAdBreakKey ->
            adBreaks.remove(existingAdBreakKey)
            hasAdBreaksChanged = true
        }
        return hasAdBreaksChanged
    }

    private fun removeAbsentCompanionAdBreaks(
        responseNonLinearAvails: List<RalneTixNonLinearAvail>,
    ): Boolean {
        var hasAdBreaksChanged = false
        // Same pruning as for linear breaks, applied to companion breaks against the non-linear
        // avails.
        companionAdBreaks.keys.forEachWhere(
            predicate = { adBreakIdentifier -> responseNonLinearAvails.none { it.availId == adBreakIdentifier } },
        ) { existingAdBreakKey ->
            companionAdBreaks.remove(existingAdBreakKey)
            hasAdBreaksChanged = true
        }
        return hasAdBreaksChanged
    }

    /**
     * Returns a pair of flags: first for a break added or its ad count changed, second for a
     * same-size break replaced only because tracking events differ.
     */
    private fun mergeNonLinearAvails(
        responseNonLinearAvails: List<RalneTixNonLinearAvail>,
    ): Pair<Boolean, Boolean> {
        var hasAdBreaksChanged = false
        var hasAdTrackingUrlsChanged = false

        // Only avails passing areAllAdsValid reach the companion store.
        responseNonLinearAvails.filter { it.areAllAdsValid() }.forEach { response ->
            val existingAvail = companionAdBreaks[response.availId]

            // A new break or a different ad count is treated as a structural change; the old
            // break's fired events are still copied to the replacement.
            if (existingAvail == null || existingAvail.ads.size != response.nonLinearAdsList.size) {
                val companionAdBreak = response.toAvail()
                existingAvail?.let { preserveCompanionAdBreakTrackingStatus(it, companionAdBreak) }
                companionAdBreaks[response.availId] = companionAdBreak
                hasAdBreaksChanged = true
            } else {
                val companionAdBreak = response.toAvail()
                // With an unchanged ad count the stored break is kept unless some ad's tracking
                // events differ.
                if (adTrackingUrlsChanged(existingAvail.ads, companionAdBreak.ads)) {
                    preserveCompanionAdBreakTrackingStatus(existingAvail, companionAdBreak)
                    companionAdBreaks[response.availId] = companionAdBreak
                    hasAdTrackingUrlsChanged = true
                }
            }
        }
        return hasAdBreaksChanged to hasAdTrackingUrlsChanged
    }

    private fun updateCompanionState(
        responseNonLinearAvails: List<RalneTixNonLinearAvail>,
        rangeInMilliseconds: ClosedRange<Long>?,
        isInfiniteDvrWindow: Boolean,
    ): Boolean {
        // Pass 1: add/update ad breaks and compare ad creative lists.
        val (hasAdBreaksChanged, _) = mergeNonLinearAvails(responseNonLinearAvails)
        // Pass 2: remove ad breaks that are absent from the response or expired.
        val hasRemovedOrExpiredAdBreaks = if (!isInfiniteDvrWindow) {
            removeAbsentCompanionAdBreaks(responseNonLinearAvails)
        } else {
            clearExpiredCompanionAdBreaks(rangeInMilliseconds)
        }
        return hasAdBreaksChanged || hasRemovedOrExpiredAdBreaks
    }

    private fun updateAdBreaks(
        responseAvails: List<RalneTixAvail>,
        rangeInMilliseconds: ClosedRange<Long>?,
        isInfiniteDvrWindow: Boolean,
        disableMTPreInit: Boolean,
        platformName: String,
    ): Boolean {
        // Pass 1: add/update ad breaks and compare ad creative lists.
        val (hasAdBreaksChanged, hasAdTrackingUrlsChanged) = mergeAdBreaks(responseAvails, platformName, disableMTPreInit)
        // Pass 2: remove ad breaks that are absent from the response or expired.
        val hasRemovedOrExpiredAdBreaks = if (!isInfiniteDvrWindow) {
            removeAbsentAdBreaks(responseAvails)
        } else {
            removeExpiredAdBreaks(rangeInMilliseconds)
        }
        val indexChanged = hasAdBreaksChanged || hasRemovedOrExpiredAdBreaks
        // Indexes are also rebuilt after tracking-only changes so lookups return the replacement
        // objects, yet the return value below leaves those changes out.
        if (indexChanged || hasAdTrackingUrlsChanged) {
            rebuildIndexes()
        }
        return hasAdBreaksChanged || hasRemovedOrExpiredAdBreaks
    }

    private fun rebuildIndexes() {
        val newAdIndex = ConcurrentMap<ClosedRange<Long>, AdBreakAndAdvert>()
        val newAdBreakIndex = ConcurrentMap<ClosedRange<Long>, VmapAdBreak>()
        adBreaks.values.forEach { adBreak ->
            if (adBreak.ads.isEmpty()) {
                // Example: a break with no ads starting at 60000 is indexed under 59000 until
                // 61000, which covers positions 59000 through 60999.
                newAdBreakIndex[(adBreak.startTime - 1000) until (adBreak.startTime + 1000)] = adBreak
            }
            var cumulativeDuration = ZERO_OFFSET
            // Ads are placed consecutively: a break at 60000 with ads of 15000 and 30000 gives
            // ranges 60000 until 75000 and 75000 until 105000, each end excluded.
            adBreak.ads.forEach { ad ->
                val start = adBreak.startTime + cumulativeDuration
                val end = start + ad.duration
                newAdIndex[start until end] = AdBreakAndAdvert(adBreak = adBreak, advert = ad)
                cumulativeDuration += ad.duration
            }
        }
        adIndex = newAdIndex
        adBreakIndex = newAdBreakIndex
    }

    /**
     * Ads are paired by adId; a stored ad with no counterpart in the incoming list does not count
     * as a change.
     */
    private fun adTrackingUrlsChanged(
        storedAds: List<VastAdData>,
        incomingAds: List<VastAdData>,
    ): Boolean = storedAds.any { old ->
        incomingAds.firstOrNull { it.adId == old.adId }?.let { new ->
            old.trackingEvents.toList() != new.trackingEvents.toList()
        } ?: false
    }

    /**
     * Both overloads take a List, which erases to the same JVM signature, so this one needs a
     * distinct JVM name.
     */
    @JvmName("adTrackingUrlsChangedCompanion")
    private fun adTrackingUrlsChanged(
        storedAds: List<VmapLinearAdData>,
        incomingAds: List<VmapLinearAdData>,
    ): Boolean = storedAds.any { old ->
        incomingAds.firstOrNull { it.adId == old.adId }?.let { new ->
            old.trackingEvents.toList() != new.trackingEvents.toList()
        } ?: false
    }

    /**
     * vastIdOverride receives the disableMTPreInit flag from updateAdBreaks and is only forwarded
     * to toAdBreak.
     */
    private fun mergeAdBreaks(
        responseAvails: List<RalneTixAvail>,
        platformName: String,
        vastIdOverride: Boolean,
    ): Pair<Boolean, Boolean> {
        var hasAdBreaksChanged = false
        var hasAdTrackingUrlsChanged = false

        responseAvails.forEach { response ->
            val existingAvail = adBreaks[response.availId]

            // Same merge rule as for companion breaks: a new avail or a changed ad count replaces
            // the break and flags a structural change.
            if (existingAvail == null || existingAvail.ads.size != response.ads.size) {
                val adBreak = response.toAdBreak(platformName, vastIdOverride)
                existingAvail?.let { preserveAdBreakTrackingStatus(it, adBreak) }
                adBreaks[response.availId] = adBreak
                hasAdBreaksChanged = true
            } else {
                val adBreak = response.toAdBreak(platformName, vastIdOverride)
                if (adTrackingUrlsChanged(existingAvail.ads, adBreak.ads)) {
                    preserveAdBreakTrackingStatus(existingAvail, adBreak)
                    adBreaks[response.availId] = adBreak
                    hasAdTrackingUrlsChanged = true
                }
            }
        }

        return hasAdBreaksChanged to hasAdTrackingUrlsChanged
    }

    /**
     * Mutates the incoming break before it is stored, so fired events are not reported again;
     * break-level events are matched by equality, only the first equal event is marked.
     */
    private fun preserveAdBreakTrackingStatus(
        storedAdBreak: VmapAdBreak,
        incomingAdBreak: VmapAdBreak,
    ) {
        // To avoid triggering again already fired events when updating this ad-break
        storedAdBreak.trackingEvents.forEachWhere(
            predicate = { it.isActive },
        ) { eventAlreadyActive ->
            incomingAdBreak.trackingEvents.firstOrNull { eventAlreadyActive == it }?.isActive = true
        }
        // To avoid triggering again already fired events from ads in this adBreak
        storedAdBreak.ads.forEach { adAlreadyActive ->
            incomingAdBreak.ads.firstOrNull { it.adId == adAlreadyActive.adId }?.let {
                // Ads are paired by adId; incoming ads without a stored counterpart keep their
                // incoming state.
                preserveAdTrackingStatus(adAlreadyActive, it)
            }
        }
    }

    private fun preserveAdTrackingStatus(
        storedAd: VastAdData,
        incomingAd: VastAdData,
    ) {
        // Unlike the break level, every incoming event equal to a fired stored event is marked
        // active.
        storedAd.trackingEvents.forEachWhere(
            predicate = { it.isActive },
        ) { eventAlreadyActive ->
            incomingAd.trackingEvents.forEachWhere(
                predicate = { eventAlreadyActive == it },
            ) { it.isActive = true }
        }
    }

    /**
     * Companion counterpart of preserveAdBreakTrackingStatus, with the same first-match rule for
     * break-level events.
     */
    private fun preserveCompanionAdBreakTrackingStatus(
        storedAdBreak: VmapCompanionAdBreakData,
        incomingAdBreak: VmapCompanionAdBreakData,
    ) {
        // To avoid triggering again already fired events when updating this ad-break
        storedAdBreak.trackingEvents.forEachWhere(
            predicate = { it.isActive },
        ) { eventAlreadyActive ->
            incomingAdBreak.trackingEvents.firstOrNull { eventAlreadyActive == it }?.isActive = true
        }
        // To avoid triggering again already fired events from ads in this adBreak
        storedAdBreak.ads.forEach { adAlreadyActive ->
            incomingAdBreak.ads.firstOrNull { it.adId == adAlreadyActive.adId }?.let {
                preserveCompanionAdTrackingStatus(adAlreadyActive, it)
            }
        }
    }

    /**
     * Companion counterpart of preserveAdTrackingStatus: every equal incoming event becomes
     * active.
     */
    private fun preserveCompanionAdTrackingStatus(
        storedAd: VmapLinearAdData,
        incomingAd: VmapLinearAdData,
    ) {
        storedAd.trackingEvents.forEachWhere(
            predicate = { it.isActive },
        ) { eventAlreadyActive ->
            incomingAd.trackingEvents.forEachWhere(
                predicate = { eventAlreadyActive == it },
            ) { it.isActive = true }
        }
    }

    /**
     * Linear breaks are compared without scaling, unlike companion breaks, so startTime and
     * totalDuration are in the range's unit; a null range removes nothing.
     */
    private fun removeExpiredAdBreaks(
        rangeInMilliseconds: ClosedRange<Long>?,
    ): Boolean = rangeInMilliseconds?.let { range ->
        var hasAdBreaksChanged = false
        adBreaks.entries.forEach { adBreakData ->
            val adBreakEndTime = adBreakData.value.startTime + adBreakData.value.totalDuration
            if (adBreakEndTime < range.endInclusive) {
                adBreaks.remove(adBreakData.key)
                hasAdBreaksChanged = true
            }
        }
        hasAdBreaksChanged
    } ?: false

    /**
     * Returns null when either the break identifier or the ad identifier within it is not stored.
     */
    override fun findCompanionAdBreak(
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ): AdBreakAdvertPair? = companionAdBreaks[companionAdBreakData.identifier]?.let { adBreak ->
        adBreak.ads.firstOrNull { it.adId == companionAdData.identifier }?.let { companionAd ->
            AdBreakAdvertPair(adBreak, companionAd)
        }
    }

    override fun addEventListener(listener: VmapDataListener) {
        listeners.add(listener)
    }

    /**
     * Scans entries in map order and returns the first range holding the position; only breaks
     * without ads can be found here.
     */
    override fun getAdBreakAt(positionInMs: Long): VmapAdBreak? = adBreakIndex.entries.firstOrNull { (timeRange, _) ->
        positionInMs in timeRange
    }?.value

    /**
     * Matches on break and ad identifiers only, ignoring position; returns null before the first
     * rebuild or when no indexed ad matches.
     */
    override fun createAdTracker(
        ad: AdData,
        adBreak: AdBreakData,
    ): AdBreakAndAdvert? = adIndex.entries.firstOrNull { (_, adBreakAndAdvert) ->
        adBreakAndAdvert.adBreak.identifier == adBreak.identifier && adBreakAndAdvert.advert.adId == ad.identifier
    }?.value

    /**
     * Searches the current pause-ad list by identifier; empty until initialize runs with pause ads
     * enabled.
     */
    override fun getNonLinearAdFor(nonLinearAdData: CreativeGroup): VmapNonLinearAdData? = nonLinearAds.firstOrNull { it.adId == nonLinearAdData.identifier }

    /**
     * Returns the first indexed ad whose range contains the position; a position equal to an ad's
     * end falls into the next ad.
     */
    override fun getAdAt(positionInMs: Long): AdBreakAndAdvert? = adIndex.entries.firstOrNull { (timeRange, _) ->
        positionInMs in timeRange
    }?.value

    override fun getCompanionAd(companionAdBreakData: CompanionAdBreakData): VmapCompanionAdBreakData? = companionAdBreaks[companionAdBreakData.identifier]

    override fun initialize(
        responseAvails: List<RalneTixAvail>,
        responseNonLinearAvails: List<RalneTixNonLinearAvail>,
        rangeInMilliseconds: ClosedRange<Long>?,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        adBreakSource: ManifestSource,
    ) {
        // Linear breaks are always merged; the device type from the config is passed on as the
        // platform name.
        val hasLinearAdBreaksChanged = updateAdBreaks(
            responseAvails = responseAvails,
            rangeInMilliseconds = rangeInMilliseconds,
            isInfiniteDvrWindow = isInfiniteDvrWindow,
            disableMTPreInit = disablePreInit,
            platformName = deviceContext.deviceType,
        )
        val hasNonLinearAdBreaksChanged = if (isAdsOnPauseEnabled) {
            // Avails that fail areAllAdsValid feed this list, while those that pass feed the
            // companion store.
            val responseNonLinearAds = responseNonLinearAvails.filter { it.areAllAdsValid().not() }.flatMap { it.getAdBreaks() }
            // The stored list is replaced only when its ad identifiers differ, so a response with
            // the same ads keeps the old list.
            if (nonLinearAds.map { it.adId } != responseNonLinearAds.map { it.adId }) {
                nonLinearAds = responseNonLinearAds
                true
            } else {
                false
            }
        } else {
            false
        }
        // When frame ads are disabled the companion store is left as it was, not cleared.
        val hasCompanionAdBreaksChanged = if (isFrameAdsEnabled) {
            updateCompanionState(
                responseNonLinearAvails = responseNonLinearAvails,
                rangeInMilliseconds = rangeInMilliseconds,
                isInfiniteDvrWindow = isInfiniteDvrWindow,
            )
        } else {
            false
        }

        // Listeners receive the stores' live value collections, including pause ads and companion
        // breaks even when only linear breaks changed.
        val hasChanged = hasLinearAdBreaksChanged || hasNonLinearAdBreaksChanged || hasCompanionAdBreaksChanged
        if (hasChanged) {
            listeners.forEach {
                it.onVmapData(
                    vmapAdBreaks = adBreaks.values,
                    vmapNonLinearAdData = nonLinearAds,
                    vmapCompanionAdBreakData = companionAdBreaks.values,
                    adBreakSource = adBreakSource,
                )
            }
        }
    }

    override fun removeEventListener(listener: VmapDataListener) {
        listeners.remove(listener)
    }
}
