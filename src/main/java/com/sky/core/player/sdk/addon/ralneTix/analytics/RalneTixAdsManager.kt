package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.ManifestSource
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixAvail
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixNonLinearAvail
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapNonLinearAdData

/**
 * Holds the stream's ad breaks from RalneTix avails and answers lookups by position, companion
 * data or non-linear creative. It also creates trackers through AdTrackingFactory.
 */
internal interface RalneTixAdsManager : AdTrackingFactory {

    /**
     * Each added listener stays registered until removeEventListener is called with the same
     * listener.
     */
    fun addEventListener(listener: VmapDataListener)
    fun removeEventListener(listener: VmapDataListener)
    /**
     * Sets ad breaks for the stream.
     *
     * @param responseAvails List of ad breaks.
     * @param responseNonLinearAvails List of non-linear ad breaks.
     * @param rangeInMilliseconds Optional range in milliseconds.
     */
    fun initialize(
        responseAvails: List<RalneTixAvail>,
        responseNonLinearAvails: List<RalneTixNonLinearAvail>,
        rangeInMilliseconds: ClosedRange<Long>? = null,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean = false,
        adBreakSource: ManifestSource = ManifestSource.MEDIA_TAILOR_TRACKING
    )

    /**
     * Returns null when the companion data matches no known ad break.
     */
    fun findCompanionAdBreak(
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData
    ): AdBreakAdvertPair?

    fun getAdAt(positionInMs: Long): AdBreakAndAdvert?
    fun getAdBreakAt(positionInMs: Long): VmapAdBreak?
    fun getNonLinearAdFor(nonLinearAdData: CreativeGroup): VmapNonLinearAdData?
    fun getCompanionAd(companionAdBreakData: CompanionAdBreakData): VmapCompanionAdBreakData?
}
