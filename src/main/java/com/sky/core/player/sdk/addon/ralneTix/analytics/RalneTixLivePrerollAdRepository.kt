/*
 * Holds the live preroll VMAP ad breaks for a session and looks up breaks and their adverts by
 * identifier. Through AdTrackingFactory, it also creates ad trackers from those lookups.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.AdBreakData
import ads3.AdData
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak

interface RalneTixLivePrerollAdRepository: AdTrackingFactory {
    var livePrerollAdBreaks: List<VmapAdBreak>
    fun isCurrentAdBreak(adBreak: AdBreakData): Boolean
    fun clearLivePrerollAdBreaks()
    fun findLivePrerollAdBreak(adBreak: AdBreakData): VmapAdBreak?
    fun findAdBreakAndAdvert(ad: AdData, adBreak: AdBreakData): Pair<VmapAdBreak, VastAdData>?
    fun findAdvertForAdData(adData: AdData, adBreak: AdBreakData): VastAdData?
}
