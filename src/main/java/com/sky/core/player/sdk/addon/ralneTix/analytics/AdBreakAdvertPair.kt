/*
 * Pairs a companion ad break with one linear advert from VMAP data.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapLinearAdData

data class AdBreakAdvertPair(val adBreak: VmapCompanionAdBreakData, val advert: VmapLinearAdData)
