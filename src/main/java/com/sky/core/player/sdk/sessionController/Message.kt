/*
 * Outcome of a session request: a playout response, a failure exception, or a PIN error with its
 * attempt count.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.data.PinOvpError
import app.download.PlayoutResponse

sealed class Message {
    class Success(val playoutResponse: PlayoutResponse): Message()

    class Failure(val error: Exception) : Message()

    class PinRequired(val error: PinOvpError, val pinAttempts: Int) : Message()
}
