package com.sky.core.player.sdk.sessionController.fsm

import app.errors.PlayerError

class BufferingState(val stateMachine: StateMachine) : PlayerState {

    override fun fail(playerError: PlayerError) = with(stateMachine) {
        setPaused(false)
        transitionTo(ErrorState(this, playerError))
    }

    override fun onError(playerError: PlayerError) = fail(playerError)

    /**
     * Always null while buffering.
     */
    override val errorCode: Int?
        get() = null

    /**
     * Marks the machine paused. fail and respond clear the flag before leaving.
     */
    override fun finish() {
        stateMachine.setPaused(true)
    }

    /**
     * The session is cleared before the retry action runs, then control passes to
     * StateMachineStateAdapter.
     */
    override fun play() = with(stateMachine) {
        invokeClearSession()
        bufferingAfterRetryAction.invoke()
        transitionTo(StateMachineStateAdapter(stateMachine))
    }

    override fun respond() = with(stateMachine) {
        setPaused(false)
        transitionTo(KilledState(stateMachine))
    }

}
