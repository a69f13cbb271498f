/*
 * Bundles the advertising settings for a player session. Only preferredMediaType and
 * strategyProvider must be given. The three timeouts default to the
 * DefaultAdvertisingConfigurationTimeOuts values. The VAC URL, Freewheel, SSAI and ad break
 * threshold settings default to null, which the addon creators read as absent.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.sdk.addon.adbreakpolicy.ContentPlaybackThresholdConfig
import com.sky.core.player.sdk.addon.freewheel.FreewheelConfig

data class AdvertisingConfiguration(
    val vacUrl: String? = null,
    val preferredMediaType: String,
    val strategyProvider: AdvertisingStrategyProvider,
    val vacTimeout: Long = DefaultAdvertisingConfigurationTimeOuts.VAC_DEFAULT_TIMEOUT,
    val freewheelBootstrapTimeout: Long = DefaultAdvertisingConfigurationTimeOuts.FW_BOOTSTRAP_DEFAULT_TIMEOUT,
    val freewheelImpressionTimeout: Long = DefaultAdvertisingConfigurationTimeOuts.FW_IMPRESSION_DEFAULT_TIMEOUT,
    val freewheelConfiguration: FreewheelConfig? = null,
    val ssaiConfigurationProvider: SSAIConfigurationProvider? = null,
    val adBreakPolicyConfiguration: ContentPlaybackThresholdConfig? = null,
)
