/*
 * Buffering player state: each handler updates isPaused or runs callbacks on the shared
 * stateMachine, then hands control to a new state object through transitionTo. finish does not
 * transition; it only marks the machine paused.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2

internal class BufferingState(val stateMachine: StateMachine) : PlayerState {

    /**
     * isPaused is cleared before the error state takes over, so the machine does not stay flagged
     * as paused.
     */
    override fun fail(playerError: PlayerError2) = with(stateMachine) {
        isPaused = false
        transitionTo(ErrorState(this, playerError))
    }

    override fun onError(playerError: PlayerError2) = fail(playerError)

    override val errorCode: Int?
        get() = null

    override fun finish() {
        stateMachine.isPaused = true
    }

    override fun play() = with(stateMachine) {
        invokeClearSession()
        bufferingAfterRetryLambda.invoke()
        transitionTo(StateMachineStateAdapter(stateMachine))
    }

    override fun respond() = with(stateMachine) {
        isPaused = false
        transitionTo(KilledState(stateMachine))
    }

}
