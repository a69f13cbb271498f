@file:Suppress("EXPOSED_PARAMETER_TYPE")

package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.AdQuartileListener
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.ManifestSource
import app.errors.PlayerError
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixAvail
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixNonLinearAvail

/**
 * Also receives ad quartile callbacks as an AdQuartileListener.
 */
interface RalneTixAnalyticsSession : AdQuartileListener {
    /**
     * rangeInMilliseconds defaults to null. The ad feature flags and disablePreInit are supplied
     * on each load, besides the ones given when the session is created.
     */
    fun loadAvails(
        responseAvails: List<RalneTixAvail>,
        responseNonLinearAvails: List<RalneTixNonLinearAvail>,
        rangeInMilliseconds: ClosedRange<Long>? = null,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        adBreakSource: ManifestSource
    )
    /**
     * Non-linear ads go through three calls, on, start and end, each taking the same creative
     * group.
     */
    fun onNonLinearAd(nonLinearAdData: CreativeGroup)
    fun startNonLinearAd(nonLinearAdData: CreativeGroup)
    fun endNonLinearAd(nonLinearAdData: CreativeGroup)
    /**
     * Companion ad breaks follow the same on, start and end pattern as non-linear ads.
     */
    fun onCompanionAdBreak(companionAdBreakData: CompanionAdBreakData)
    fun startCompanionAdBreak(companionAdBreakData: CompanionAdBreakData)
    fun endCompanionAdBreak(companionAdBreakData: CompanionAdBreakData)
    /**
     * Position is in milliseconds, the same unit as the avail range.
     */
    fun updatePlayheadPosition(positionInMs: Long)
    /**
     * Listeners receive the events declared in RalneTixSessionListener.
     */
    fun addListener(listener: RalneTixSessionListener)
    fun removeListener(listener: RalneTixSessionListener)
    /**
     * Call this method when you want to stop Media Tailor engine.
     */
    fun release()
    fun sessionWillRetry(error: PlayerError)

    /**
     * Suspends while we wait for the media tailor ad avails to load or for the [rangeInMilliseconds] to be exceeded
     */
    suspend fun awaitAvailRange(rangeInMilliseconds: ClosedRange<Long>? = null)
}
