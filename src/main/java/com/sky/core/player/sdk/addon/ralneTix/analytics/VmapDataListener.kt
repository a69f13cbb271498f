/*
 * Receives VMAP ad breaks, non-linear ads and companion ad breaks together in one call, along with
 * the source of the ad breaks.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.ManifestSource
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapNonLinearAdData

interface VmapDataListener {

    fun onVmapData(
        vmapAdBreaks: Collection<VmapAdBreak>,
        vmapNonLinearAdData: Collection<VmapNonLinearAdData>,
        vmapCompanionAdBreakData: Collection<VmapCompanionAdBreakData>,
        adBreakSource: ManifestSource,
    )
}
