/*
 * Sets up the SDK by having the injected factory build a CoreInjector, storing the configuration
 * on it and returning a facade over its DI container. initialize also attaches the registry's
 * provider as the video platform service and registers it with the client information and the new
 * controller, while initializeResettable stops after storing the configuration. Both pass the same
 * lazy device id to the factory, so the id is computed on first use and sdkName returns that same
 * value. Any exception during setup comes back as a failed Result.
 */
package com.sky.core.player.sdk.core

import android.content.Context
import com.sky.core.player.sdk.data.PlayerConfiguration2 as PlayerConfiguration
import com.sky.core.player.sdk.di.CoreInjector
import com.sky.core.player.sdk.ovpService.OvpIntegrationProvider
import com.sky.core.player.sdk.ovpService.OvpServiceRegistry
import com.sky.core.player.sdk.util.DeviceIdProvider

internal class DefaultRegisteredSDK(
    private val factory: (
        applicationContext: Context,
        uniqueDeviceIdLazy: Lazy<String>,
    ) -> CoreInjector,
    uniqueDeviceIdProvider: DeviceIdProvider,
) : RegisteredSDK {
    override val sdkName: String
        get() = deviceIdLazy.value

    override suspend fun initialize(
        applicationContext: Context,
        configuration: PlayerConfiguration,
        videoPlatformIntegrationFactory: OvpServiceRegistry,
    ): Result<RegisteredControllerSDK> =
        runCatching {
            val coreSdkComponent = createSdk(applicationContext)
            coreSdkComponent.playerData = configuration
            coreSdkComponent.ovpService = videoPlatformIntegrationFactory.provider

            val registeredControllerSDK = RegisteredControllerSDKImpl(coreSdkComponent.di)

            // If the service read back is not an OvpIntegrationProvider, this cast throws and the
            // call fails before registerInjector runs.
            videoPlatformIntegrationFactory.registerProvider(
                coreSdkComponent.ovpService as OvpIntegrationProvider,
                configuration.clientInformation,
                registeredControllerSDK,
            )
            registerInjector(coreSdkComponent)
            registeredControllerSDK
        }

    override suspend fun initializeResettable(
        applicationContext: Context,
        configuration: PlayerConfiguration,
    ): Result<EngineSDK> =
        runCatching {
            val coreSdkComponent = createSdk(applicationContext)
            coreSdkComponent.playerData = configuration

            EngineSDKImpl(coreSdkComponent.di)
        }

    private val deviceIdLazy = lazy(DeviceIdLazyInitializer(uniqueDeviceIdProvider))

    private fun createSdk(applicationContext: Context): CoreInjector = factory(applicationContext, deviceIdLazy)

    private class DeviceIdLazyInitializer(private val provider: DeviceIdProvider) : () -> String {
        override fun invoke(): String = provider.getDeviceId()
    }
}
