package com.sky.core.player.sdk.sessionController.fsm

import app.errors.PlayerError
import com.sky.core.player.sdk.sessionController.SessionState

internal class KilledState(val stateMachine: StateMachine) : AbstractState(0) {

    override fun getErrorCode(): Int? = stateMachine.getCurrentPosition()

    override fun finish() {
        // Finishing in this state only runs the KILLED enter transitions.
        stateMachine.runEnterTransitions(SessionState.KILLED)
    }

    override fun onFailure(playerError: PlayerError) {
        // A failure after the kill still moves to ErrorState, keeping the error.
        stateMachine.transitionTo(ErrorState(stateMachine, playerError))
    }
}
