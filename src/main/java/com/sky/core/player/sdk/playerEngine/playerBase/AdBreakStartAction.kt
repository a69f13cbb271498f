/*
 * Wraps an engine and a TracksChanged event so the change can be applied later, and both invoke
 * and runAction make the same applyTracksChanged call.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.TracksChanged

internal class AdBreakStartAction(
    private val engine: PlayerEngineItemImpl,
    private val tracksChanged: TracksChanged,
) : () -> Unit {
    override fun invoke() {
        PlayerEngineItemImpl.applyTracksChanged(engine, tracksChanged)
    }

    fun runAction() {
        PlayerEngineItemImpl.applyTracksChanged(engine, tracksChanged)
    }
}
