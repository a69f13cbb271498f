/*
 * Hands one captured PlayerWarningException to each listener's onWarning callback it is invoked
 * with.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import app.error.PlayerWarningException

internal class WarningLambda(private val warning: PlayerWarningException) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
        listener.onWarning(warning)
    }
}
