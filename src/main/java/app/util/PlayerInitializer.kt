package app.util

import android.content.Context
import app.errors.PlayerError
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.ovpService.OvpProviderBase

object PlayerInitializer {
    /**
     * Initializes the player with the given parameters.
     * @param coreSdk The CoreSDK instance.
     * @param configurationFactory The PlayerConfigurationFactory instance.
     * @param context The context.
     * @param videoPlatformIntegrationProvider The provider for video platform integration.
     * @param playerName The name of the player.
     * @param completable The callback to handle the initialization completion.
     */
    fun initialize(
        coreSdk: CoreSDK,
        configurationFactory: PlayerConfigurationFactory,
        context: Context,
        videoPlatformIntegrationProvider: OvpProviderBase,
        playerName: String,
        completable: SingleShotCallback<in Unit, in PlayerError>
    ) {
        // The same configuration instance is passed to both initialize and configure.
        val playerConfiguration: PlayerConfiguration2 =
            configurationFactory.createConfiguration(context, playerName)
        // initialize runs before configure. The outcome is reported only through completable,
        // which only configure receives.
        coreSdk.initialize(playerConfiguration, context, videoPlatformIntegrationProvider)
        coreSdk.configure(
            applicationContext = context,
            configuration = playerConfiguration,
            completable = completable
        )
    }
}
