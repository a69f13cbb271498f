package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.AdBreakData
import ads3.AdData

/**
 * Maps ads3 ad and break data onto the VMAP break and VAST advert pair used for tracking.
 */
interface AdTrackingFactory {
    /**
     * Create an [AdBreakAndAdvert] with ad details for the provided arguments
     *
     * @param ad The ad data to create [AdBreakAndAdvert] for
     * @param adBreak The ad break data containing the [ad]
     *
     * @return a [AdBreakAndAdvert], or null if unsuccessful
     */
    fun createAdTracker(ad: AdData, adBreak: AdBreakData): AdBreakAndAdvert?
}
