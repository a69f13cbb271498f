package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.StateEvent

/**
 * Hands a [StateEvent] to the engine, using its default options.
 */
internal class SubscriptionRetryAction(
    private val engine: PlayerEngineItemImpl,
    private val event: StateEvent
) : () -> Unit by fun() {
    /**
     * The hand-off runs when this action is invoked, not at construction.
     */
    engine.handleStateEvent(event)
}
