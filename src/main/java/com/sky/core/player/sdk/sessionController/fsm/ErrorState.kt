/*
 * Holds the error that ended the session; finish reports it as ERRORED, while every other message
 * is logged as an invalid transition.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.sessionController.SessionState
import app.error.PlayerError2

internal class ErrorState(val stateMachine: StateMachine, val error: PlayerError2) : AbstractState() {

    override val errorCode: Int
        get() = stateMachine.currentPosition

    override fun finish() {
        stateMachine.dispatchSessionStatus(SessionState.ERRORED, error)
    }
}
