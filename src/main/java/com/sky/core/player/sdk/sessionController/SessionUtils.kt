package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration2
import org.kodein.di.DI

internal object SessionUtils {
    /**
     * Whether the session handles this playout as live: the live playout kinds (linear, linear on
     * a set-top box, single live events) are.
     */
    @Suppress("UNUSED_PARAMETER")
    fun supportsLive(
        di: DI,
        configuration: PlayerConfiguration2,
        playbackType: CommonPlaybackType,
        options: PlayerConfiguration,
    ): Boolean = when (playbackType) {
        CommonPlaybackType.Linear,
        CommonPlaybackType.LiveStb,
        CommonPlaybackType.SingleLiveEvent -> true
        else -> false
    }
}
