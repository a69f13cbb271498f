/*
 * Holds two strings and a PlayerException and passes all three, in constructor order, to a
 * listener's onFailover callback.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import app.error.PlayerException

internal class FailoverLambda(
    private val first: String,
    private val second: String,
    private val error: PlayerException) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
        listener.onFailover(first, second, error)
    }
}
