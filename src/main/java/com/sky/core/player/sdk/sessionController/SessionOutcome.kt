package com.sky.core.player.sdk.sessionController

import app.download.PlayoutResponse
import com.sky.core.player.sdk.data.PinOvpError

/**
 * What loading a session's playout ends in: the playout to play, a PIN the viewer must enter first
 * (with the attempts made so far), or the failure.
 */
sealed class SessionOutcome {
    data class Success(val playoutResponse: PlayoutResponse) : SessionOutcome()
    data class PinRequired(val pinOvpError: PinOvpError?, val pinAttempts: Int) : SessionOutcome()
    data class Failure(val error: Exception) : SessionOutcome()
}
