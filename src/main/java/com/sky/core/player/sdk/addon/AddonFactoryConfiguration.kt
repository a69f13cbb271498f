/*
 * Groups the advertising, app, display, event boundary and addon factory settings that addon
 * creation reads; the advertising and event boundary settings may be null.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonFactory2
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryConfig
import appconfig.AppConfiguration

public data class AddonFactoryConfiguration(
    val advertConfiguration: AdvertisingConfiguration?,
    val appConfiguration: AppConfiguration,
    val displayAddonsConfiguration: DisplayAddonsConfiguration,
    val eventBoundaryConfiguration: EventBoundaryConfig?,
    val addonConfigurations: List<AddonFactory2>,
)
