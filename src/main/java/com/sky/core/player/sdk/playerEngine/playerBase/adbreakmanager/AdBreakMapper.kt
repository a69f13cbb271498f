/*
 * Declares how ad break data becomes pairs of player AdBreak and source data, with settable error
 * listeners for failed breaks and failed ads.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData
import ads3.AdData
import com.comcast.helio.ads.AdBreak

internal interface AdBreakMapper {
    fun setAdBreakErrorListener(adBreakErrorListener: (AdBreakData, Exception) -> Unit)
    fun setAdErrorListener(adErrorListener: (AdBreakData, AdData, Exception) -> Unit)
    fun getAdBreakErrorListener(): (AdBreakData, Exception) -> Unit
    fun getAdErrorListener(): (AdBreakData, AdData, Exception) -> Unit
    /**
     * signal defaults to null, which is how adBreakIds remaps stored breaks.
     */
    fun mapAdBreaks(adBreaks: List<AdBreakData>, signal: Pair<Long, String>? = null): List<Pair<AdBreak, AdBreakData>>
}
