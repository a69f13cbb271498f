package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.o0_2

class AdBreakStartAction(
    private val engine: PlayerEngineItemImpl,
    private val tracksChanged: o0_2,
) : () -> Unit {
    override fun invoke() {
        PlayerEngineItemImpl.applyTracksChanged(engine, tracksChanged)
    }

    /**
     * Same work as invoke, so either entry point applies the captured track change.
     */
    fun runAction() {
        PlayerEngineItemImpl.applyTracksChanged(engine, tracksChanged)
    }
}
