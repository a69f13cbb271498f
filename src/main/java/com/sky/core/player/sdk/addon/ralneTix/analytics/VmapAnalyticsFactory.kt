/*
 * Declares how an ad break tracker is made from live preroll VMAP breaks.
 */
@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")

package com.sky.core.player.sdk.addon.ralneTix.analytics

import freewheel.data.VmapAdBreak

interface VmapAnalyticsFactory {
    fun createSession(livePrerollVmapBreaks: List<VmapAdBreak>, disablePreInit: Boolean): RalneTixAdBreakTracker
}
