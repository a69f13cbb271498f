/*
 * Holds the bootstrap result's manifest and tracking URLs plus optional ads configuration.
 */
package com.sky.core.player.sdk.addon.ralneTix.bootstrap

import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import kotlinx.serialization.Serializable

/**
 * Because vamResponse defaults to null, decoding accepts input without it.
 */
@Serializable
data class RalneTixBootstrapResponse(
    val manifestUrl: String,
    val trackingUrl: String,
    val vamResponse: VideoAdsConfigurationResponse? = null,
)
