/*
 * Killed state of the session state machine: finishing only reports the KILLED session status,
 * while an error still moves the machine to ErrorState carrying that error.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2
import com.sky.core.player.sdk.sessionController.SessionState

internal class KilledState(val stateMachine: StateMachine) : AbstractState() {

    override val errorCode: Int?
        get() = stateMachine.currentPosition

    override fun finish() {
        stateMachine.dispatchSessionStatus(SessionState.KILLED)
    }

    override fun onError(playerError: PlayerError2) {
        stateMachine.transitionTo(ErrorState(stateMachine, playerError))
    }
}
