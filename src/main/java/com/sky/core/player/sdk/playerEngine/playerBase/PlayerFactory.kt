package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.api.player.AbstractPlayerFactory
import com.comcast.helio.api.player.DefaultPlayerComponents
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerConfig
import com.sky.core.player.sdk.common.OverrideMode
import com.sky.core.player.sdk.data.PlayerConfiguration

/**
 * @suppress - Factory for creation of Helio based player factories.
 */
internal class PlayerFactory {

    /**
     * Creates an [AbstractPlayerFactory] with default [PlayerConfiguration] and [PlayerConfig] instances.
     */
    fun createDefaultPlayer() = createPlayer(PlayerConfiguration(), PlayerConfig())

    /**
     * Creates an [AbstractPlayerFactory] for the adaptive bitrate strategy of the [PlayerConfiguration] instance.
     */
    fun createPlayer(sessionOptions: PlayerConfiguration, playerSettings: PlayerConfig): AbstractPlayerFactory {
        // The when expression covers every OverrideMode, so a new mode will not compile until it
        // is mapped here.
        return when (sessionOptions.adaptiveBitrateStrategy) {
            OverrideMode.DEFAULT -> DefaultPlayerFactory(playerSettings)
            // HEURISTICS wraps a DefaultPlayerFactory in DefaultPlayerComponents, and both use the
            // same playerSettings.
            OverrideMode.HEURISTICS -> DefaultPlayerComponents(playerSettings, DefaultPlayerFactory(playerSettings))
        }
    }
}
