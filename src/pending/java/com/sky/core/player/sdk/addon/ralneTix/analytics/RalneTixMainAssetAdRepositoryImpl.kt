package com.sky.core.player.sdk.addon.ralneTix.analytics

import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.util.ConditionalActions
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

/**
 * Holds ad breaks by avail identifier, keeps position indexes over them and tells listeners when
 * the stored breaks change.
 */
internal class RalneTixMainAssetAdRepositoryImpl(
    private val deviceContext: AddonConfig,
) : AdRepository {
    private val listeners = mutableListOf<VmapDataListener>()
    private val adBreaks = ConcurrentMap<String, VmapAdBreak>()
    private var adIndex = ConcurrentMap<ClosedRange<Long>, AdBreakAndAdvert>()
    private var adBreakIndex = ConcurrentMap<ClosedRange<Long>, VmapAdBreak>()
    private var nonLinearAds: List<VmapNonLinearAdData> = emptyList()
    private val companionAdBreaks = ConcurrentMap<String, VmapCompanionAdBreakData>()

    companion object {
        const val ZERO_OFFSET = 0L
    }

    private fun clearExpiredCompanionAdBreaks(
        rangeInMilliseconds: ClosedRange<Long>?,
    ): Boolean = rangeInMilliseconds?.let { range ->
        var hasAdBreaksChanged = false
        companionAdBreaks.entries.forEach { companionAdBreakData ->
            val companionAdBreakEndTime = companionAdBreakData.value.startTimeInSecondsValue + companionAdBreakData.value.totalDurationSeconds
            // Companion start and duration are in seconds while the range is in milliseconds. For
            // example, a start of 120 and a duration of 30 give 150000, so the break is dropped
            // once the range end passes 150000.
            if (companionAdBreakEndTime * 1000 < range.endInclusive) {
                companionAdBreaks.remove(companionAdBreakData.key)
                hasAdBreaksChanged = true
            }
        }
        hasAdBreaksChanged
    } ?: false

    private fun removeAbsentAdBreaks(responseAvails: List<RalneTixAvail>): Boolean {
        var hasAdBreaksChanged = false
        ConditionalActions.forEachWhere(
            list = adBreaks.keys,
            predicate = { adBreakIdentifier -> responseAvails.none { it.availIdentifier == adBreakIdentifier } },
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
        ConditionalActions.forEachWhere(
            list = companionAdBreaks.keys,
            predicate = { adBreakIdentifier -> responseNonLinearAvails.none { it.identifier == adBreakIdentifier } },
        ) { existingAdBreakKey ->
            companionAdBreaks.remove(existingAdBreakKey)
            hasAdBreaksChanged = true
        }
        return hasAdBreaksChanged
    }

    private fun mergeNonLinearAvails(
        responseNonLinearAvails: List<RalneTixNonLinearAvail>,
    ): Pair<Boolean, Boolean> {
        var hasAdBreaksChanged = false
        var hasAdTrackingUrlsChanged = false

        // Only companion avails are stored here. Non-companion avails feed nonLinearAds in
        // initialize.
        responseNonLinearAvails.filter { it.isCompanion }.forEach { response ->
            val existingAvail = companionAdBreaks[response.identifier]

            // When a stored break has the same number of ads, only tracking URL changes cause it
            // to be replaced. The ad count alone decides whether the break counts as changed.
            if (existingAvail == null || existingAvail.adList.size != response.adList.size) {
                val companionAdBreak = response.companionAdBreak
                // Active flags are copied onto the incoming break before it replaces the stored
                // one, so events that already fired are not fired again.
                existingAvail?.let { preserveCompanionAdBreakTrackingStatus(it, companionAdBreak) }
                companionAdBreaks[response.identifier] = companionAdBreak
                hasAdBreaksChanged = true
            } else {
                if (adTrackingUrlsChanged(existingAvail.adList, response.companionAdBreak.adList)) {
                    preserveCompanionAdBreakTrackingStatus(existingAvail, response.companionAdBreak)
                    companionAdBreaks[response.identifier] = response.companionAdBreak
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
        // The index is also rebuilt when only tracking URLs changed, because it holds the break
        // objects that were just replaced.
        if (indexChanged || hasAdTrackingUrlsChanged) {
            rebuildIndexes()
        }
        // A change to tracking URLs alone is left out here, so listeners are not notified for it.
        return hasAdBreaksChanged || hasRemovedOrExpiredAdBreaks
    }

    private fun rebuildIndexes() {
        val newAdIndex = ConcurrentMap<ClosedRange<Long>, AdBreakAndAdvert>()
        val newAdBreakIndex = ConcurrentMap<ClosedRange<Long>, VmapAdBreak>()
        adBreaks.values.forEach { adBreak ->
            if (adBreak.adList.isEmpty()) {
                // Only breaks with no ads go into adBreakIndex, with a window of one second either
                // side. A start of 60000 covers 59000 to 60999, because until excludes the end, so
                // getAdBreakAt never finds a break that has ads.
                newAdBreakIndex[(adBreak.startTimeValue - 1000) until (adBreak.startTimeValue + 1000)] = adBreak
            }
            var cumulativeDuration = ZERO_OFFSET
            adBreak.adList.forEach { ad ->
                val start = adBreak.startTimeValue + cumulativeDuration
                val end = start + ad.duration
                newAdIndex[start until end] = AdBreakAndAdvert(adBreakValue = adBreak, advertValue = ad)
                cumulativeDuration += ad.duration
            }
        }
        // Whole maps are swapped in rather than mutated, so a lookup sees either the old index or
        // the new one and never a half-built one.
        adIndex = newAdIndex
        adBreakIndex = newAdBreakIndex
    }

    /**
     * Only stored ads that also appear in the incoming list are compared, in order of their
     * tracking events. Ads found only in the incoming list do not count as a change.
     */
    private fun adTrackingUrlsChanged(
        storedAds: List<VastAdData>,
        incomingAds: List<VastAdData>,
    ): Boolean = storedAds.any { old ->
        incomingAds.firstOrNull { it.adIdentifier == old.adIdentifier }?.let { new ->
            old.trackingEvents.toList() != new.trackingEvents.toList()
        } ?: false
    }

    /**
     * Both overloads take a List, which erases to the same JVM signature, so one needs its own JVM
     * name.
     */
    @JvmName("adTrackingUrlsChangedCompanion")
    private fun adTrackingUrlsChanged(
        storedAds: List<VmapLinearAdData>,
        incomingAds: List<VmapLinearAdData>,
    ): Boolean = storedAds.any { old ->
        incomingAds.firstOrNull { it.adIdAlt == old.adIdAlt }?.let { new ->
            old.trackingEvents.toList() != new.trackingEvents.toList()
        } ?: false
    }

    private fun mergeAdBreaks(
        responseAvails: List<RalneTixAvail>,
        platformName: String,
        vastIdOverride: Boolean,
    ): Pair<Boolean, Boolean> {
        var hasAdBreaksChanged = false
        var hasAdTrackingUrlsChanged = false

        responseAvails.forEach { response ->
            val existingAvail = adBreaks[response.availIdentifier]

            if (existingAvail == null || existingAvail.adList.size != response.adList.size) {
                existingAvail?.let { preserveAdBreakTrackingStatus(it, response.toAdBreak(platformName, vastIdOverride)) }
                adBreaks[response.availIdentifier] = response.toAdBreak(platformName, vastIdOverride)
                hasAdBreaksChanged = true
            } else {
                if (adTrackingUrlsChanged(existingAvail.adList, response.toAdBreak(platformName, vastIdOverride).adList)) {
                    preserveAdBreakTrackingStatus(existingAvail, response.toAdBreak(platformName, vastIdOverride))
                    adBreaks[response.availIdentifier] = response.toAdBreak(platformName, vastIdOverride)
                    hasAdTrackingUrlsChanged = true
                }
            }
        }

        return hasAdBreaksChanged to hasAdTrackingUrlsChanged
    }

    private fun preserveAdBreakTrackingStatus(
        storedAdBreak: VmapAdBreak,
        incomingAdBreak: VmapAdBreak,
    ) {
        // To avoid triggering again already fired events when updating this ad-break
        ConditionalActions.forEachWhere(
            list = storedAdBreak.trackingEvents,
            predicate = { it.isActive },
        ) { eventAlreadyActive ->
            incomingAdBreak.trackingEvents.firstOrNull { eventAlreadyActive == it }?.isActive = true
        }
        // To avoid triggering again already fired events from ads in this adBreak
        storedAdBreak.adList.forEach { adAlreadyActive ->
            incomingAdBreak.adList.firstOrNull { it.adIdentifier == adAlreadyActive.adIdentifier }?.let {
                preserveAdTrackingStatus(adAlreadyActive, it)
            }
        }
    }

    private fun preserveAdTrackingStatus(
        storedAd: VastAdData,
        incomingAd: VastAdData,
    ) {
        // Every incoming event equal to an active stored one is marked active, not just the first
        // match.
        ConditionalActions.forEachWhere(
            list = storedAd.trackingEvents,
            predicate = { it.isActive },
        ) { eventAlreadyActive ->
            ConditionalActions.forEachWhere(
                list = incomingAd.trackingEvents,
                predicate = { eventAlreadyActive == it },
            ) { it.isActive = true }
        }
    }

    private fun preserveCompanionAdBreakTrackingStatus(
        storedAdBreak: VmapCompanionAdBreakData,
        incomingAdBreak: VmapCompanionAdBreakData,
    ) {
        // To avoid triggering again already fired events when updating this ad-break
        ConditionalActions.forEachWhere(
            list = storedAdBreak.trackingEvents,
            predicate = { it.isActive },
        ) { eventAlreadyActive ->
            incomingAdBreak.trackingEvents.firstOrNull { eventAlreadyActive == it }?.isActive = true
        }
        // To avoid triggering again already fired events from ads in this adBreak
        storedAdBreak.adList.forEach { adAlreadyActive ->
            incomingAdBreak.adList.firstOrNull { it.adIdAlt == adAlreadyActive.adIdAlt }?.let {
                preserveCompanionAdTrackingStatus(adAlreadyActive, it)
            }
        }
    }

    private fun preserveCompanionAdTrackingStatus(
        storedAd: VmapLinearAdData,
        incomingAd: VmapLinearAdData,
    ) {
        ConditionalActions.forEachWhere(
            list = storedAd.trackingEvents,
            predicate = { it.isActive },
        ) { eventAlreadyActive ->
            ConditionalActions.forEachWhere(
                list = incomingAd.trackingEvents,
                predicate = { eventAlreadyActive == it },
            ) { it.isActive = true }
        }
    }

    private fun removeExpiredAdBreaks(
        rangeInMilliseconds: ClosedRange<Long>?,
    ): Boolean = rangeInMilliseconds?.let { range ->
        var hasAdBreaksChanged = false
        adBreaks.entries.forEach { adBreakData ->
            val adBreakEndTime = adBreakData.value.startTimeValue + adBreakData.value.totalDurationValue
            // Linear break start and duration are compared to the range directly, in the same
            // millisecond units that getAdAt positions use.
            if (adBreakEndTime < range.endInclusive) {
                adBreaks.remove(adBreakData.key)
                hasAdBreaksChanged = true
            }
        }
        hasAdBreaksChanged
    } ?: false

    /**
     * Returns null when either the break or the ad inside it is not stored.
     */
    override fun findCompanionAdBreak(
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ): AdBreakAdvertPair? = companionAdBreaks[companionAdBreakData.breakIdentifier]?.let { adBreak ->
        adBreak.adList.firstOrNull { it.adIdAlt == companionAdData.identifierValue }?.let { companionAd ->
            AdBreakAdvertPair(adBreak, companionAd)
        }
    }

    override fun addEventListener(listener: VmapDataListener) {
        listeners.add(listener)
    }

    /**
     * Returns the first window found that contains the position. Only breaks without ads are found
     * here.
     */
    override fun getAdBreakAt(positionInMs: Long): VmapAdBreak? = adBreakIndex.entries.firstOrNull { (timeRange, _) ->
        positionInMs in timeRange
    }?.value

    override fun createAdTracker(
        ad: AdData,
        adBreak: AdBreakData,
    ): AdBreakAndAdvert? = adIndex.entries.firstOrNull { (_, adBreakAndAdvert) ->
        adBreakAndAdvert.adBreakValue.identifierValue == adBreak.identifier && adBreakAndAdvert.advertValue.adIdentifier == ad.identifier
    }?.value

    override fun getNonLinearAdFor(nonLinearAdData: CreativeGroup): VmapNonLinearAdData? = nonLinearAds.firstOrNull { it.adIdValue == nonLinearAdData.identifierValue }

    override fun getAdAt(positionInMs: Long): AdBreakAndAdvert? = adIndex.entries.firstOrNull { (timeRange, _) ->
        positionInMs in timeRange
    }?.value

    override fun getCompanionAd(companionAdBreakData: CompanionAdBreakData): VmapCompanionAdBreakData? = companionAdBreaks[companionAdBreakData.breakIdentifier]

    /**
     * Merges one response into the stored state. Each ad kind is updated only when its feature
     * flag is on.
     */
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
        val hasLinearAdBreaksChanged = updateAdBreaks(
            responseAvails = responseAvails,
            rangeInMilliseconds = rangeInMilliseconds,
            isInfiniteDvrWindow = isInfiniteDvrWindow,
            disableMTPreInit = disablePreInit,
            platformName = deviceContext.deviceType,
        )
        val hasNonLinearAdBreaksChanged = if (isAdsOnPauseEnabled) {
            val responseNonLinearAds = responseNonLinearAvails.filter { it.isCompanion.not() }.flatMap { it.nonLinearAds }
            // The stored list is replaced only when its size differs, so a response with the same
            // count but different ads keeps the old list.
            if (nonLinearAds.size != responseNonLinearAds.size) {
                nonLinearAds = responseNonLinearAds
                true
            } else {
                false
            }
        } else {
            false
        }
        val hasCompanionAdBreaksChanged = if (isFrameAdsEnabled) {
            updateCompanionState(
                responseNonLinearAvails = responseNonLinearAvails,
                rangeInMilliseconds = rangeInMilliseconds,
                isInfiniteDvrWindow = isInfiniteDvrWindow,
            )
        } else {
            false
        }

        // Listeners are notified at most once per call, and only when a break or ad set changed.
        val hasChanged = hasLinearAdBreaksChanged || hasNonLinearAdBreaksChanged || hasCompanionAdBreaksChanged
        if (hasChanged) {
            listeners.forEach {
                it.onVmapData(
                    linearAdBreaks = adBreaks.values,
                    nonLinearAds = nonLinearAds,
                    companionAdBreaks = companionAdBreaks.values,
                    adBreakSource = adBreakSource,
                )
            }
        }
    }

    override fun removeEventListener(listener: VmapDataListener) {
        listeners.remove(listener)
    }
}
