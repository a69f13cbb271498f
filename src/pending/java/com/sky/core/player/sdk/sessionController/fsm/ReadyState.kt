package com.sky.core.player.sdk.sessionController.fsm

import app.errors.PlayerError
import com.sky.core.player.sdk.cvLogger.CvLogger

class ReadyState(
    val stateMachine: StateMachine
) : PlayerState {
    /**
     * The buffering timer is reset before every move out of this state, except seek and release.
     */
    override fun prepare() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(PausedState(stateMachine))
    }

    /**
     * There should be a PlayerError associated with a transition to ErrorState
     */
    override fun onError(playerError: PlayerError) {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(ErrorState(stateMachine, playerError))
    }

    override fun seek() {
        stateMachine.transitionTo(RebufferingState(stateMachine))
    }

    override fun release() {
        // Release goes back to LoadingState2, where a second release is ignored.
        stateMachine.transitionTo(LoadingState2(stateMachine))
    }

    override fun resume() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(PlayingState(stateMachine))
    }

    override fun onFailure(playerError: PlayerError) {
        // Failures take the same path as errors, so the timer is reset too.
        onError(playerError)
    }

    override fun finish() {
        stateMachine.handleLivePrerollItemErrorAction()
    }

    override fun respond() {
        CvLogger.log(PlayerState.logTag(this)) { cl.i_2.a(5677) }
    }

    /**
     * The ready state has no error code.
     */
    override fun getErrorCode(): Int? = null
}
