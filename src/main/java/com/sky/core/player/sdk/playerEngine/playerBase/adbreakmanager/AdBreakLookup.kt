package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData
import com.comcast.helio.ads.AdBreak

/**
 * Read access to stored ad breaks, by string id or by the player's ad break.
 */
interface AdBreakLookup : AdBreakStore {
    /**
     * Attempts to get an [AdBreakData] instance, corresponding to the given [adBreakId].
     *
     * @param adBreakId The adBreak's ID against which to attempt to find an [AdBreakData] instance.
     * @return An AdBreakData instance if one is found, else `null`.
     */
    fun findAdBreak(adBreakId: String): AdBreakData?

    /**
     * Map of ad break id to ad break
     */
    val adBreakMap: Map<AdBreak, AdBreakData>

    /**
     * The mapped ad breaks, in map order.
     */
    val mappedAdBreaks: List<AdBreakData>
}
