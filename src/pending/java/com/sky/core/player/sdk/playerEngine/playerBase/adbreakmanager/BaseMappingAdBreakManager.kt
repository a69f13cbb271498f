package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import addata.AdBreak
import com.comcast.helio.ads.b_2

internal sealed class BaseMappingAdBreakManager : AdBreakLookup {

    override var adBreakMap: Map<b_2, AdBreak> = mutableMapOf()

    /**
     * Scans every entry and returns the first matching break, or null when none match.
     */
    override fun findAdBreak(adBreakId: String): AdBreak? =
        adBreakMap.filterKeys { key -> key.h() == adBreakId }.values.firstOrNull()

    override val mappedAdBreaks: List<AdBreak>
        get() = adBreakMap.values.toList()

    /**
     * Read-only view of the same map, used when merging new entries.
     */
    val adBreakMapView: Map<b_2, AdBreak>
        get() = adBreakMap
}
