package com.sky.core.player.sdk.sessionController

import ads3.AdInsertionMode
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration2
import org.kodein.di.DI

/**
 * Tells whether a session's ads are inserted without the server (client-side or none), in which
 * case no SSAI configuration applies to it.
 */
internal object AdsSessionChecker {

    /**
     * The session's own strategy override wins; otherwise the SDK configuration's strategy
     * provider (or its default one) decides for the playback type. True unless the strategy is a
     * server-side one.
     */
    fun check(
        coreInjector: DI,
        ssaiConfigHolder: PlayerConfiguration2,
        commonPlaybackType: CommonPlaybackType,
        options: PlayerConfiguration,
    ): Boolean {
        val strategy = options.advertisingStrategyOverride
            ?: (ssaiConfigHolder.advertisingStrategyProvider
                ?: ssaiConfigHolder.createDefaultAdvertisingStrategyProvider())
                .strategyForType(commonPlaybackType)
        return strategy != AdInsertionMode.AutomaticSSAI && strategy != AdInsertionMode.ManualSSAI
    }
}
