@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE")

package com.sky.core.player.sdk.addon.ralneTix.analytics

import com.sky.core.player.addon.common.internal.util.Logger2 as Logger
import freewheel.data.VmapAdBreak

/**
 * The logger may be null and is handed unchanged to every tracker built here.
 */
class VmapAnalyticsFactoryImpl(
    private val logger: Logger?,
    private val ralneTixAdTrackingDispatcherFactory: AdTrackingDispatcherFactory
) : VmapAnalyticsFactory {

    override fun createSession(
        livePrerollVmapBreaks: List<VmapAdBreak>,
        disablePreInit: Boolean
    ): RalneTixAdBreakTracker {
        // A dispatcher is requested on every call, so each tracker asks for its own.
        val trackingDispatcher = ralneTixAdTrackingDispatcherFactory.create(enableCaching = false)

        // VMAP ads do not use disablePreInit; caching is disabled.
        return RalneTixAdAnalytics(livePrerollVmapBreaks, trackingDispatcher, logger)
    }
}
