/*
 * Combines the quartile and ad event listeners with access to the VMAP ad breaks being tracked.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.AdEventListener
import ads3.AdQuartileListener
import freewheel.data.VmapAdBreak

internal interface RalneTixAdBreakTracker : AdQuartileListener, AdEventListener {
    fun hasNoAdBreaks(): Boolean
    val adBreaks: List<VmapAdBreak>
}
