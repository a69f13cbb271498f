package com.sky.core.player.sdk.playerEngine.playerBase

/**
 * Resets the player position to null, invoked as a deferred callback.
 */
internal class PlayerResetAction(
    private val engine: PlayerEngineItemImpl
) : () -> Unit by fun() {
    /**
     * Always passes null; the engine decides what an absent position means.
     */
    engine.setPosition(null)
}
