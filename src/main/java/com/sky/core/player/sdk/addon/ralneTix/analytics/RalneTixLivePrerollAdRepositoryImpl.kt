/*
 * Keeps the live preroll list in memory and answers lookups by identifier: a break's identifier is
 * matched against VmapAdBreak.identifier, and an ad's identifier against VastAdData.adId within
 * that break. findAdvertForAdData and createAdTracker both reuse findAdBreakAndAdvert, so all
 * three return null in the same cases.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.AdBreakData
import ads3.AdData
import com.sky.core.player.addon.common.internal.util.Logger2 as Logger
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import strings.StringDecoder

internal class RalneTixLivePrerollAdRepositoryImpl(private val logger: Logger? = null) :
    RalneTixLivePrerollAdRepository {
    private var livePrerollAdBreaksList: List<VmapAdBreak> = listOf()

    override var livePrerollAdBreaks: List<VmapAdBreak>
        get() = livePrerollAdBreaksList
        set(value) {
            // An empty list is logged and ignored, keeping the previous breaks, so only
            // clearLivePrerollAdBreaks can empty the list.
            if (value.isNotEmpty()) {
                livePrerollAdBreaksList = value
            } else {
                logger?.error(StringDecoder.decode(19352))
            }
        }

    override fun clearLivePrerollAdBreaks() {
        livePrerollAdBreaksList = listOf()
    }

    override fun isCurrentAdBreak(adBreak: AdBreakData): Boolean {
        // Checks only the first stored break. With an empty list the left side is null, which
        // matches only when adBreak.identifier is null.
        return livePrerollAdBreaks.firstOrNull()?.identifier == adBreak.identifier
    }

    override fun findLivePrerollAdBreak(adBreak: AdBreakData): VmapAdBreak? {
        return livePrerollAdBreaks.find { it.identifier == adBreak.identifier }
    }

    override fun findAdBreakAndAdvert(ad: AdData, adBreak: AdBreakData): Pair<VmapAdBreak, VastAdData>? {
        // Returns null when no break matches or the matching break has no advert with that id.
        // With duplicate identifiers, the first one wins.
        val vmapAdBreak = livePrerollAdBreaks.find { it.identifier == adBreak.identifier } ?: return null
        return vmapAdBreak.ads.find { it.adId == ad.identifier }?.let {
            Pair(vmapAdBreak, it)
        }
    }

    override fun findAdvertForAdData(adData: AdData, adBreak: AdBreakData): VastAdData? {
        return findAdBreakAndAdvert(adData, adBreak)?.second
    }

    override fun createAdTracker(ad: AdData, adBreak: AdBreakData): AdBreakAndAdvert? {
        return findAdBreakAndAdvert(ad, adBreak)?.let { AdBreakAndAdvert(it.first, it.second) }
    }
}
