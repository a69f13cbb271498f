/*
 * Declares how analytics sessions are created from a tracking url and feature flags.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

interface RalneTixSessionFactory {
    fun createSession(
        trackingUrl: String,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean
    ): RalneTixAnalyticsSession
}
