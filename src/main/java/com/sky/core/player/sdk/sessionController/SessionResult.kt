/*
 * Outcome of a session step: either Done, or Error carrying a PlayerException.
 */
package com.sky.core.player.sdk.sessionController

import app.error.PlayerException

sealed class SessionResult {

    object Done: SessionResult()
    class Error(val error: PlayerException): SessionResult()
}
