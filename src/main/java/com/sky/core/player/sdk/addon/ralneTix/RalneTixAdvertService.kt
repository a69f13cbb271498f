/*
 * Declares the per-playback ad service. startSession begins it, the tracking, position and ad
 * lifecycle callbacks feed it, and endSession tears it down. Because it extends
 * AdQuartileListener, implementations also receive quartile events.
 */
package com.sky.core.player.sdk.addon.ralneTix

import ads3.AdQuartileListener
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import app.errors.PlayerError
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixAvail

internal interface RalneTixAdvertService : AdQuartileListener {

    /**
     * Returns the URL the player should load, and the implementation shown never returns null.
     */
    suspend fun startSession(bootstrapUrl: String): String?

    fun refreshTracking(rangeInMilliseconds: ClosedRange<Long>? = null)

    fun endSession(endedInError: Boolean)


    fun onNonLinearAdStart(nonLinearAdData: CreativeGroup)
    fun onCompanionAdBreakStart(companionAdBreakData: CompanionAdBreakData)
    fun updatePosition(positionInMs: Long)
    fun onNonLinearAdProgress(nonLinearAdData: CreativeGroup)
    fun onCompanionAdBreakProgress(companionAdBreakData: CompanionAdBreakData)
    fun onNonLinearAdEnd(nonLinearAdData: CreativeGroup)
    fun onCompanionAdBreakEnd(companionAdBreakData: CompanionAdBreakData)
    fun sessionWillRetry(error: PlayerError)
    fun onAvails(avails: List<RalneTixAvail>)
}
