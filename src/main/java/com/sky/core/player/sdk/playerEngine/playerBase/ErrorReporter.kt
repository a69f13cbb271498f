/*
 * Wraps a captured error as a PlayerException for a listener, and the position is read from the
 * engine when invoke runs, not at construction.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import app.error.PlayerException

internal class ErrorReporter(
    private val errorCode: String,
    private val message: String,
    private val isFatal: Boolean,
    private val engine: PlayerEngineItemImpl,
    private val cause: Throwable?,
) : (PlayerEventListener) -> Unit {

    override fun invoke(listener: PlayerEventListener) = listener.onError(PlayerException(errorCode, message, isFatal, lastKnownPosition = engine.position2, cause = cause))
}
