/*
 * Pairs a VMAP ad break with a VAST advert as one value.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak

data class AdBreakAndAdvert (
    val adBreak: VmapAdBreak,
    val advert: VastAdData
)
