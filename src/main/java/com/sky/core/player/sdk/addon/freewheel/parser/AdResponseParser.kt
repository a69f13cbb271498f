/*
 * Declares a parser that splits an ad response string, given a preferred media type, into ad
 * breaks and non-linear ads.
 */
package com.sky.core.player.sdk.addon.freewheel.parser

import freewheel.data.VmapAdBreak
import freewheel.data.VmapNonLinearAdData

interface AdResponseParser {
    fun parseAds(ads: String, preferredMediaType: String): Pair<List<VmapAdBreak>, List<VmapNonLinearAdData>>
}
