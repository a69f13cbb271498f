package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads.AdBreak
import com.comcast.helio.ads.AdBreakId

/**
 * Read access to stored ad breaks, by string id or by AdBreakId.
 */
interface AdBreakLookup : AdBreakStore {
    /**
     * Attempts to get an [AdBreak] instance, corresponding to the given [adBreakId].
     *
     * @param adBreakId The adBreak's ID against which to attempt to find an [AdBreak] instance.
     * @return An AdBreak instance if one is found, else `null`.
     */
    fun findAdBreak(adBreakId: String): AdBreak?

    /**
     * Map of ad break id to ad break
     */
    val adBreakMap: Map<AdBreakId, AdBreak>

    val adBreaks2: List<AdBreak>
}
