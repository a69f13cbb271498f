/*
 * Handles player events in the ready state, moving the shared StateMachine to PausedState,
 * ErrorState, RebufferingState, LoadingState2 or PlayingState2. The Paused, Error and
 * PlayingState2 exits reset the buffering timer first. finish runs the machine's live preroll
 * error handler instead of dispatching a status, respond only writes a log line and keeps the
 * state, and errorCode is null here.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2
import com.sky.core.player.sdk.cvLogger.CvLogger

internal class ReadyState(
    val stateMachine: StateMachine
) : PlayerState {
    override fun prepare() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(PausedState(stateMachine))
    }

    /**
     * There should be a PlayerError associated with a transition to ErrorState
     */
    override fun onError(playerError: PlayerError2) {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(ErrorState(stateMachine, playerError))
    }

    override fun seek() {
        stateMachine.transitionTo(RebufferingState(stateMachine))
    }

    override fun release() {
        // Release sends the machine back to LoadingState2, where a further release is ignored.
        stateMachine.transitionTo(LoadingState2(stateMachine))
    }

    override fun resume() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(PlayingState2(stateMachine))
    }

    override fun fail(playerError: PlayerError2) {
        // Routed through onError so the timer reset is not skipped on this path.
        onError(playerError)
    }

    override fun finish() {
        stateMachine.handleLivePrerollItemErrorLambda()
    }

    override fun respond() {
        CvLogger.log(with(PlayerState) { logTag() }) { cl.i_2.a(5677) }
    }

    override val errorCode: Int?
        get() = null
}
