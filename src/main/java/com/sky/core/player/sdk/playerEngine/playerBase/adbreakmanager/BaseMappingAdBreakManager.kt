/*
 * Holds the map from player AdBreak to its source data. findAdBreak returns the value of the first
 * key whose id matches, or null. adBreakMapView exposes that same map.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData
import com.comcast.helio.ads.AdBreak

internal sealed class BaseMappingAdBreakManager : AdBreakLookup {

    override var adBreakMap: Map<AdBreak, AdBreakData> = mutableMapOf()

    override fun findAdBreak(adBreakId: String): AdBreakData? =
        adBreakMap.filterKeys { key -> key.id == adBreakId }.values.firstOrNull()

    override val mappedAdBreaks: List<AdBreakData>
        get() = adBreakMap.values.toList()

    val adBreakMapView: Map<AdBreak, AdBreakData>
        get() = adBreakMap
}
