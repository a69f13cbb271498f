/*
 * Builds an AddonManager in one call. The app and advertising settings are taken from the factory
 * configuration and combined with the device context, id maps and optional collaborators into an
 * AddonInjectorImpl. That injector and the whole configuration are then handed to
 * AddonManagerImpl.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.sdk.addon.di.AddonInjectorImpl
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import com.sky.core.player.sdk.addon.networkLayer.RequestSender
import app.playback.AdProvider
import app.playback.AnalyticsVendor
import auth.AuthService
import java.lang.ref.WeakReference

public object AddonManagerFactory {
    public fun create(
        deviceContext: AddonConfig,
        addonFactoryConfiguration: AddonFactoryConfiguration,
        obfuscatedProfileIds: Map<AnalyticsVendor, String>,
        obfuscatedPersonaIds: Map<AdProvider, String>,
        drmDeviceId: String? = null,
        addonManagerDelegate: AddonCallbacks? = null,
        networkApi: RequestSender? = null,
        playerMetadata: AuthService? = null,
        addonLoggingConfiguration: LogLevelConfig? = null,
        nativeAddons: List<AddonListener>? = null,
    ): AddonManager {
        val appConfiguration = addonFactoryConfiguration.appConfiguration
        val advertisingConfiguration = addonFactoryConfiguration.advertConfiguration
        // The delegate is held through a WeakReference, so the injector does not keep the caller's
        // callbacks object alive. A null delegate stays null rather than becoming an empty
        // reference.
        val addonInjector = AddonInjectorImpl(
            addonConfig = deviceContext,
            appConfiguration = appConfiguration,
            adConfiguration = advertisingConfiguration,
            obfuscatedProfileIds = obfuscatedProfileIds,
            obfuscatedPersonaIds = obfuscatedPersonaIds,
            drmDeviceId = drmDeviceId,
            addonManagerDelegate = addonManagerDelegate?.let { WeakReference(it) },
            requestSender = networkApi,
            playerMetadata = playerMetadata,
            addonLoggingConfiguration = addonLoggingConfiguration,
            nativeAddons = nativeAddons,
        )
        // The full configuration is passed again alongside the injector. This lets
        // AddonManagerImpl see the display, event boundary and addon factory settings that the
        // injector was not given.
        return AddonManagerImpl(addonInjector, addonFactoryConfiguration)
    }
}
