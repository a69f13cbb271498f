/*
 * Playing state: handlers pair a bookmark call with the transition. prepare, seek, halt and reset
 * write a midstream bookmark, and fail and respond write an end-of-stream one. close only clears
 * the session, and load only reports rebuffering and signals buffering. finish marks the machine
 * ready and unpaused and dispatches PLAYING, while resume is a no-op.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2
import com.sky.core.player.sdk.sessionController.SessionState

internal class PlayingState2(val stateMachine: StateMachine) : PlayerState {

    /**
     * errorCode is declared as a non-null Int here, unlike the nullable type in the other states,
     * and returns currentPosition.
     */
    override val errorCode: Int
        get() = stateMachine.currentPosition

    override fun load() = with(stateMachine) {
        dispatchSessionStatus(SessionState.REBUFFERING)
        onBuffering()
        transitionTo(BufferingState(stateMachine))
    }

    override fun fail(playerError: PlayerError2) = with(stateMachine) {
        invokeEndOfStreamBookmark()
        transitionTo(ErrorState(this, playerError))
    }

    override fun onError(playerError: PlayerError2) = fail(playerError)

    override fun resume() {
        // already playing
    }

    override fun reset() = with(stateMachine) {
        invokeMidstreamBookmark()
        transitionTo(PlayingState(stateMachine))
    }

    override fun respond() = with(stateMachine) {
        invokeEndOfStreamBookmark()
        transitionTo(KilledState(stateMachine))
    }

    override fun prepare() = with(stateMachine) {
        invokeMidstreamBookmark()
        onPause()
        transitionTo(PausedState(stateMachine))
    }

    /**
     * seek and halt run the same three side effects in the same order and differ only in their
     * target: RebufferingState versus SeekingState2.
     */
    override fun seek() = with(stateMachine) {
        invokeMidstreamBookmark()
        invokeClearSession()
        onBuffering()
        transitionTo(RebufferingState(stateMachine))
    }

    override fun close() = with(stateMachine) {
        invokeClearSession()
        transitionTo(ReadyState(stateMachine))
    }

    override fun finish() {
        stateMachine.dispatchSessionStatus(SessionState.PLAYING)
        stateMachine.isReady = true
        stateMachine.isPaused = false
    }

    override fun halt() = with(stateMachine) {
        invokeMidstreamBookmark()
        invokeClearSession()
        onBuffering()
        transitionTo(SeekingState2(this))
    }
}
