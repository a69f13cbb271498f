/*
 * Builds the manual SSAI advert addons for this player variant, but only when a VAC URL is
 * configured. A null vacUrl, a missing SSAI provider or a null proxy mode for the playback type
 * each yields an empty list. Otherwise the result is a mutable list. Its RalneTix addon takes its
 * service provider from automaticRalneTixServiceProvider. Its policy addon takes its rules from
 * getAdsRulesByConfiguration, built from the whole advertising configuration.
 */
package com.sky.core.player.sdk.addon

import ads3.ProxyConfig
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicyAddonImpl
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAddon

internal class PeacockAdvertAddonsCreator(
    private val addonFactoryConfiguration: AddonFactoryConfiguration,
    private val injector: CommonDi
) : AdvertAddonsCreator(addonFactoryConfiguration, injector) {

    override fun getManualSSAIAdvertAddons(
        advertisingConfig: AdvertisingConfiguration,
        playbackType: CommonPlaybackType
    ): List<AddonListener> {
        // The vacUrl check runs before the provider is consulted, so a configured SSAI provider is
        // never asked for a mode when vacUrl is null.
        val mtConfiguration = if(advertisingConfig.vacUrl != null) {
            advertisingConfig.ssaiConfigurationProvider?.configurationForType(playbackType) ?: return emptyList()
        } else return emptyList()

        // The policy addon is added for any non-null mode. RalneTix is added only for VamProxy
        // and always comes before the policy addon.
        return listOf<AddonListener>().toMutableList().also { addons ->
            if (mtConfiguration is ProxyConfig.VamProxy) {
                addons.add(
                    RalneTixAddon(
                        configuration = mtConfiguration,
                        preferredMediaType = advertisingConfig.preferredMediaType,
                        injector = injector.di,
                        serviceProvider = automaticRalneTixServiceProvider(config = mtConfiguration),
                    )
                )
            }
            addons.add(
                AdBreakPolicyAddonImpl(
                    rules = getAdsRulesByConfiguration(
                        advertisingConfig = advertisingConfig,
                    ),
                )
            )
        }
    }
}
