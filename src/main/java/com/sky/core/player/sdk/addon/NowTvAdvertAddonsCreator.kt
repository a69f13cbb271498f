/*
 * Builds the manual SSAI advert addons for this player variant. getManualSSAIAdvertAddons asks the
 * SSAI configuration provider for the proxy mode of the playback type. It returns an empty list
 * when there is no provider, the mode is null, or the mode is anything other than a VodProxy. For
 * a VodProxy it returns two addons. The first is a RalneTix addon whose service provider is a
 * ManualMTServiceProvider built from the same configuration. The second is an ad break policy
 * addon whose options come from the optional threshold config.
 */
package com.sky.core.player.sdk.addon

import ads3.ProxyConfig
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicy
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyAddonImpl
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyOptions
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAddon
import com.sky.core.player.sdk.addon.ralneTix.provider.ManualMTServiceProvider

/**
 * Both constructor values are also passed to the AdvertAddonsCreator base class. RalneTix receives
 * the container's di property, while ManualMTServiceProvider receives the CommonDi container
 * itself.
 */
internal class NowTvAdvertAddonsCreator(
    private val addonFactoryConfiguration: AddonFactoryConfiguration,
    private val injector: CommonDi
) : AdvertAddonsCreator(addonFactoryConfiguration, injector) {
    override fun getManualSSAIAdvertAddons(
        advertisingConfig: AdvertisingConfiguration,
        playbackType: CommonPlaybackType
    ): List<AddonListener> {
        val mtConfiguration = advertisingConfig.ssaiConfigurationProvider
            ?.configurationForType(playbackType)
            ?: return emptyList()
        return when (mtConfiguration) {
            is ProxyConfig.VodProxy -> {
                ssaiRalneTixAddons(advertisingConfig, mtConfiguration)
            }
            else -> {
                emptyList()
            }
        }
    }

    private fun ssaiRalneTixAddons(
        advertisingConfig: AdvertisingConfiguration,
        mtConfiguration: ProxyConfig.VodProxy
    ): List<AddonListener> {
        // Both addons are built from the same VodProxy configuration, with RalneTix first in
        // the list.
        return listOf(
            RalneTixAddon(
                configuration = mtConfiguration,
                preferredMediaType = advertisingConfig.preferredMediaType,
                injector = injector.di,
                serviceProvider = ManualMTServiceProvider(
                    configuration = mtConfiguration,
                    injector = injector,
                )
            ),
            createAdBreakRulesAddOn(advertisingConfig)
        )
    }

    private fun createAdBreakRulesAddOn(advertisingConfig: AdvertisingConfiguration): AdBreakPolicy {
        // With a threshold config, only its content playback threshold is carried over and both ignore
        // flags are forced false. Without one, the AdBreakPolicyOptions defaults apply.
        val adBreakPolicyOptions = advertisingConfig.adBreakPolicyConfiguration?.let {
            // For example, a config with contentPlaybackThresholdInSeconds of 30 yields options
            // with contentPlaybackThreshold 30 and neither ignore flag set.
            AdBreakPolicyOptions(
                contentPlaybackThreshold = it.contentPlaybackThresholdInSeconds,
                ignoreWatchedFlag = false,
                ignoreContentPlaybackTime = false,
            )
        } ?: AdBreakPolicyOptions()
        return AdBreakPolicyAddonImpl(adBreakPolicyOptions)
    }
}
