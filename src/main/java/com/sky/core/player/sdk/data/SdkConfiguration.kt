package com.sky.core.player.sdk.data

import com.sky.core.player.addon.common.AddonFactory2
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryConfig

/**
 * Configurable params for initialising Player SDK
 * @property eventBoundaryConfiguration
 * @property addonConfigurations
 */
data class SdkConfiguration(
    val eventBoundaryConfiguration: EventBoundaryConfig? = null,
    val addonConfigurations: List<AddonFactory2> = emptyList()
)
