package com.sky.core.player.sdk.core

import android.content.Context
import androidx.annotation.MainThread
import com.sky.core.player.sdk.data.PlayerConfiguration2 as PlayerConfiguration
import com.sky.core.player.sdk.ovpService.OvpServiceRegistry

/**
 * Central interface for the Player SDK
 * Provides functionality for SDK initialization and configuration
 */
public sealed interface RegisteredSDK {
    /**
     * Sealed, so only this module can supply implementations. In DefaultRegisteredSDK, sdkName is
     * the device id, fetched lazily on the first read and cached afterwards. Both initialize
     * functions report failure through the returned Result.
     */
    public val sdkName: String

    /**
     * Initialize the SDK with configuration and dependencies
     *
     * @param applicationContext The Android application context
     * @param configuration The player configuration
     * @param videoPlatformIntegrationFactory The video platform integration factory
     * @return Result holding the RegisteredControllerSDK instance
     */
    @MainThread
    public suspend fun initialize(
        applicationContext: Context,
        configuration: PlayerConfiguration,
        videoPlatformIntegrationFactory: OvpServiceRegistry,
    ): Result<RegisteredControllerSDK>

    /**
     * Initialize the SDK with a Resettable configuration.
     *
     * @param applicationContext The Android application context
     * @param configuration The Resettable player configuration
     */
    @MainThread
    public suspend fun initializeResettable(
        applicationContext: Context,
        configuration: PlayerConfiguration,
    ): Result<EngineSDK>
}
