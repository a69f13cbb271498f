/*
 * Builds the addon lists for a playback session from configuration and the Kodein container.
 * getAddons adds the general addons in a fixed order: the SDK's own addons from the container, the
 * logger, the event-boundary addon, analytics addons, then content-protection addons.
 * getAdvertisingAddOns is separate. It returns ad addons only when the session enables
 * advertising, and picks the creator method from the insertion mode that the strategy gives for
 * the playback type.
 */
package com.sky.core.player.sdk.addon

import ads.tracking.AdsConfiguration
import ads3.AdInsertionMode
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.displayRecordDetector.DisplayRecordDetectorAddon
import com.sky.core.player.sdk.addon.eventBoundary.EventBoundaryAddon
import com.sky.core.player.sdk.addon.externalDisplay.ExternalDisplayAddon
import com.sky.core.player.sdk.addon.logging.LoggerAddon
import org.kodein.di.instance
import strings.StringDecoder

internal open class AddonFactory(
    private val addonFactoryConfiguration: AddonFactoryConfiguration,
    private val injector: CommonDi,
) {

    /**
     * Resolved lazily on first use, with the factory configuration as the argument. A session
     * without advertising therefore never creates it.
     */
    private val advertAddonsCreator: AdvertAddonsCreator by injector.di.instance(arg = addonFactoryConfiguration)

    /**
     * Addons that are created with the SDK
     */
    private val nativeAddons: List<AddonListener> by injector.di.instance(StringDecoder.decode(39729))

    /**
     * The when has no else branch, so a new AdInsertionMode needs its own branch here. The SSAI
     * creators also receive the playback type; the CSAI creators do not.
     */
    private fun configureAdsAddonsForType(advertisingConfig: AdvertisingConfiguration, playbackType: CommonPlaybackType) =
        when (advertisingConfig.strategyProvider.strategyForType(playbackType)) {
            AdInsertionMode.None -> emptyList()
            AdInsertionMode.ManualCSAI -> advertAddonsCreator.getManualCSAIAdvertAddons(advertisingConfig)
            AdInsertionMode.ManualSSAI -> advertAddonsCreator.getManualSSAIAdvertAddons(advertisingConfig, playbackType)
            AdInsertionMode.AutomaticCSAI -> advertAddonsCreator.getAutomaticCSAIAdvertAddons(advertisingConfig)
            AdInsertionMode.AutomaticSSAI -> advertAddonsCreator.getAutomaticSSAIAdvertAddons(advertisingConfig, playbackType)
        }

    /**
     * Creates one addon per entry in addonConfigurations, in list order, each built from the
     * container.
     */
    private fun getAnalyticsAddons(playbackType: CommonPlaybackType): List<AddonListener> = mutableListOf<AddonListener>().apply {
        addonFactoryConfiguration.addonConfigurations.forEach {
            add(it.createAddon(injector.di))
        }
    }

    private fun getContentProtectionAddons(): List<AddonListener> = mutableListOf<AddonListener>().apply {

        // The external display addon is added only when its configuration is enabled, and always
        // before the record detector. Either, both or neither may be present.
        addonFactoryConfiguration.displayAddonsConfiguration.externalDisplayConfiguration.takeIf { it.enabled }?.let {
            add(ExternalDisplayAddon(it, injector))
        }

        addonFactoryConfiguration.displayAddonsConfiguration.let {
            if (it.displayRecordCheck) add(DisplayRecordDetectorAddon(injector))
        }
    }

    /**
     * The returned list is new on each call, so callers can change it without affecting this
     * factory.
     */
    open fun getAddons(playbackType: CommonPlaybackType, sessionOptions: AdsConfiguration): List<AddonListener> = mutableListOf<AddonListener>().apply {
        addAll(nativeAddons)

        if (addonFactoryConfiguration.appConfiguration.loggingEnabled) add(LoggerAddon(injector = injector))

        addonFactoryConfiguration.eventBoundaryConfiguration?.let {
            add(EventBoundaryAddon(it, injector))
        }

        addAll(getAnalyticsAddons(playbackType))
        addAll(getContentProtectionAddons())
    }

    /**
     * When advertising is disabled for the session, the result is empty whatever the strategy
     * says.
     */
    fun getAdvertisingAddOns(playbackType: CommonPlaybackType, sessionOptions: AdsConfiguration, advertisingConfig: AdvertisingConfiguration) =
        if (sessionOptions.advertisingEnabled) {
            configureAdsAddonsForType(advertisingConfig, playbackType)
        } else emptyList()
}
