/*
 * Kodein type token for the RalneTixAnalyticsTrackingDispatcherFactory interface, read by
 * RalneTixAnalyticsProvider's second, untagged lookup.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixAnalyticsTrackingDispatcherFactory
import org.kodein.type.TypeReference

    class RalneTixAnalyticsTypeToken : TypeReference<RalneTixAnalyticsTrackingDispatcherFactory>()
