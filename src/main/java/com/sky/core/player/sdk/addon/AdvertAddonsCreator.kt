/*
 * Chooses which advertising addons to build from an AdvertisingConfiguration, for the automatic
 * and manual SSAI and CSAI paths. Each builder returns an empty list when its gating setting is
 * null: vacUrl for the automatic paths and freewheelConfiguration for manual CSAI. Otherwise the
 * list always contains an AdBreakPolicyAddonImpl, whose options come from
 * getAdsRulesByConfiguration. The Freewheel and RalneTix addons and service providers are given
 * the CommonDi injector or its di. Subclasses supply the manual SSAI list.
 */
@file:Suppress("EXPOSED_PARAMETER_TYPE")

package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyAddonImpl
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyOptions
import com.sky.core.player.sdk.addon.freewheel.FreewheelAddon
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAddon
import com.sky.core.player.sdk.addon.ralneTix.provider.MTServiceProvider
import com.sky.core.player.sdk.addon.ralneTix.provider.AutomaticMTServiceProvider
import com.sky.core.player.sdk.addon.ralneTix.provider.ProxyMTServiceProvider
import ads3.ProxyConfig
import app.playback.AdInsertionServer
import strings.StringDecoder

abstract class AdvertAddonsCreator(private val addonFactoryConfiguration: AddonFactoryConfiguration,private val injector: CommonDi) {
    /**
     * Returns an empty list when vacUrl is null, when there is no SSAI provider, or when the
     * provider has no configuration for this playback type. Otherwise the ad break policy addon is
     * always added, and the RalneTix addon is added before it only for a VamProxy
     * configuration.
     */
    open fun getAutomaticSSAIAdvertAddons(advertisingConfig: AdvertisingConfiguration, playbackType: CommonPlaybackType): List<AddonListener> {
        return advertisingConfig
            .takeIf { it.vacUrl != null }
            ?.let { adConfig ->
                val vacVar = adConfig.ssaiConfigurationProvider
                // A null provider, or no configuration for this playback type, leaves config null.
                // The let below is then skipped, and the outer elvis yields the empty list.
                val config = vacVar?.configurationForType(playbackType)
                config?.let {
                    val list = mutableListOf<AddonListener>()
                    // Only a VamProxy configuration gets a RalneTix addon, with its service
                    // provider chosen by automaticRalneTixServiceProvider.
                    if (config is ProxyConfig.VamProxy) {
                        val mtServiceProvider = automaticRalneTixServiceProvider(config)
                        list.add(RalneTixAddon(
                            configuration = config,
                            preferredMediaType = advertisingConfig.preferredMediaType,
                            injector = injector.di,
                            serviceProvider = mtServiceProvider,
                        ))
                    }
                    // For a VamProxy config the result is [RalneTixAddon, AdBreakPolicyAddonImpl].
                    // For any other config type it holds only the policy addon.
                    list.add(AdBreakPolicyAddonImpl(getAdsRulesByConfiguration(advertisingConfig)))
                    list
                }
            }
            ?: emptyList()

    }


    fun automaticRalneTixServiceProvider(config: ProxyConfig.VamProxy): MTServiceProvider {
        // When enableVAMProxy is true, ProxyMTServiceProvider is chosen; when it is false,
        // AutomaticMTServiceProvider is chosen. Both receive the same di, configuration and
        // decoded string argument.
        return if (config.enableVAMProxy) {
            ProxyMTServiceProvider(injector.di, config, StringDecoder.decode(9975))
        } else
            AutomaticMTServiceProvider(injector.di, config,StringDecoder.decode(9975))
    }


    /**
     * Automatic CSAI works as follows. A non-null vacUrl yields the policy addon followed by a
     * FreewheelAddon that has no Freewheel configuration and is built only from the two timeouts
     * and the preferred media type. A null vacUrl yields an empty list.
     */
    fun getAutomaticCSAIAdvertAddons(advertisingConfig: AdvertisingConfiguration): List<AddonListener> {
        return advertisingConfig
            .takeIf { it.vacUrl != null }
            ?.let { adConfig ->
                listOf(
                    AdBreakPolicyAddonImpl(getAdsRulesByConfiguration(advertisingConfig)),
                    FreewheelAddon(
                        config = null, // no Freewheel configuration in the automatic flow
                        bootstrapTimeout = adConfig.freewheelBootstrapTimeout,
                        impressionTimeout = adConfig.freewheelImpressionTimeout,
                        preferredMediaType = advertisingConfig.preferredMediaType,
                        injector = injector
                    )
                )
            }
            ?: emptyList()
    }

    /**
     * Manual CSAI is gated on freewheelConfiguration instead of vacUrl and passes that
     * configuration into FreewheelAddon. The policy addon is still listed first.
     */
    fun getManualCSAIAdvertAddons(advertisingConfig: AdvertisingConfiguration): List<AddonListener> {
        return advertisingConfig
            .takeIf { it.freewheelConfiguration != null }
            ?.let { adConfig ->
                listOf(
                    AdBreakPolicyAddonImpl(getAdsRulesByConfiguration(advertisingConfig)),
                    FreewheelAddon(
                        config = adConfig.freewheelConfiguration,
                        bootstrapTimeout = adConfig.freewheelBootstrapTimeout,
                        impressionTimeout = adConfig.freewheelImpressionTimeout,
                        preferredMediaType = adConfig.preferredMediaType,
                        injector = injector
                    )
                )
            }
            ?: emptyList()
    }


    /**
     * Any ProxyMode configuration maps to AdInsertionServer.RalneTix.
     */
    fun getVACVariant(ssaiConfig: ProxyConfig): AdInsertionServer {
        return when (ssaiConfig) {
            is ProxyConfig.ProxyMode -> AdInsertionServer.RalneTix
        }
    }

    /**
     * Subclasses decide the manual SSAI addons for a given playback type; no default list is
     * provided here.
     */
    abstract fun getManualSSAIAdvertAddons(advertisingConfig: AdvertisingConfiguration, playbackType: CommonPlaybackType): List<AddonListener>

    /**
     * A null adBreakPolicyConfiguration falls back to the AdBreakPolicyOptions() defaults.
     * Otherwise ignoreWatchedFlag and contentPlaybackThresholdInSeconds are copied across; for
     * example, a threshold of 30 becomes contentPlaybackThreshold 30.
     */
    fun getAdsRulesByConfiguration(advertisingConfig: AdvertisingConfiguration) =
        advertisingConfig.adBreakPolicyConfiguration
            ?.let {
                AdBreakPolicyOptions(
                    ignoreContentPlaybackTime = it.ignoreWatchedFlag,
                    contentPlaybackThreshold = it.contentPlaybackThresholdInSeconds
                )
            } ?: AdBreakPolicyOptions()
}
