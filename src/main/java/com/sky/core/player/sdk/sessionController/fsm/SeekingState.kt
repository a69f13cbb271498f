/*
 * Handles player events while a seek is in progress, turning each into StateMachine side effects
 * and a move to a new state built around the same machine. Leaving for PausedState, ErrorState,
 * KilledState, PlayingState or PlayingState2 resets the buffering timer. load instead reports
 * REBUFFERING and enters BufferingState, and finish reports SEEKING.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2
import com.sky.core.player.sdk.sessionController.SessionState

internal class SeekingState(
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
    override fun onError(playerError: PlayerError2) {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(ErrorState(stateMachine, playerError))
    }

    /**
     * Another seek during a seek goes to RebufferingState without resetting the timer.
     */
    override fun seek() {
        stateMachine.transitionTo(RebufferingState(stateMachine))
    }

    /**
     * Unlike LoadingState2.resume, no Loaded or Playing log events are sent and CDN capping is not
     * started, and the bookmark runs before the timer reset.
     */
    override fun resume() {
        stateMachine.apply {
            invokeMidstreamBookmark()
            resetBufferingTimer()
            onPlay()
            transitionTo(PlayingState2(this))
        }
    }

    override fun respond() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(KilledState(stateMachine))
    }

    override fun reset() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(PlayingState(stateMachine))
    }

    override fun load() {
        stateMachine.dispatchSessionStatus(SessionState.REBUFFERING)
        stateMachine.onBuffering()
        stateMachine.transitionTo(BufferingState(stateMachine))
    }

    override fun fail(playerError: PlayerError2) {
        onError(playerError)
    }

    override fun finish() {
        stateMachine.dispatchSessionStatus(SessionState.SEEKING)
    }

    /**
     * Int.MIN_VALUE, matching LoadingState2's errorCode.
     */
    override val errorCode: Int?
        get() = Int.MIN_VALUE
}
