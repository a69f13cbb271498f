package com.sky.core.player.sdk.sessionController.fsm

import app.errors.PlayerError
import com.sky.core.player.sdk.sessionController.SessionState

class SeekingState(
    val stateMachine: StateMachine
) : PlayerState {


    override fun prepare() {
        stateMachine.apply {
            resetBufferingTimer()
            onPause()
            transitionTo(PausedState(this))
        }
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

    override fun resume() {
        // Unlike LoadingState2, the bookmark is invoked before the timer reset, and no log events
        // are sent.
        stateMachine.apply {
            invokeMidstreamBookmark()
            resetBufferingTimer()
            onPlay()
            transitionTo(PlayingState(this))
        }
    }

    /**
     * Respond moves to KilledState after resetting the timer, as in LoadingState2.
     */
    override fun respond() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(KilledState(stateMachine))
    }

    override fun reset() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(ResetState(stateMachine))
    }

    /**
     * The REBUFFERING transitions run before onBuffering, matching LoadingState2.load.
     */
    override fun load() {
        stateMachine.runEnterTransitions(SessionState.REBUFFERING)
        stateMachine.onBuffering()
        stateMachine.transitionTo(BufferingState(stateMachine))
    }

    override fun onFailure(playerError: PlayerError) {
        onError(playerError)
    }

    override fun finish() {
        stateMachine.runEnterTransitions(SessionState.SEEKING)
    }

    override fun getErrorCode(): Int? = Int.MIN_VALUE
}
