/*
 * Seeking state: each handler runs side effects on the shared stateMachine and then calls
 * transitionTo. reset, prepare, resume and seek write a midstream bookmark, while fail and respond
 * write an end-of-stream one. halt, which from PlayingState2 and PausedState leads here, is
 * ignored, and finish dispatches SEEKING.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2
import com.sky.core.player.sdk.sessionController.SessionState

internal class SeekingState2(val stateMachine: StateMachine) : PlayerState {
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

    /**
     * reset also resets the buffering timer, which the reset in PlayingState2 does not.
     */
    override fun reset() = with(stateMachine) {
        invokeMidstreamBookmark()
        resetBufferingTimer()
        transitionTo(PlayingState(stateMachine))
    }

    override fun prepare() = with(stateMachine) {
        invokeMidstreamBookmark()
        resetBufferingTimer()
        onPause()
        transitionTo(PausedState(stateMachine))
    }

    override fun finish() {
        stateMachine.dispatchSessionStatus(SessionState.SEEKING)
    }

    override fun respond() = with(stateMachine) {
        invokeEndOfStreamBookmark()
        transitionTo(KilledState(stateMachine))
    }


    override val errorCode: Int?
        get() = stateMachine.currentPosition

    override fun resume() = with(stateMachine) {
        invokeMidstreamBookmark()
        resetBufferingTimer()
        onPlay()
        transitionTo(PlayingState2(stateMachine))
    }

    /**
     * seek moves to RebufferingState without clearing the session or calling onBuffering, unlike
     * the seek in PlayingState2.
     */
    override fun seek() = with(stateMachine) {
        invokeMidstreamBookmark()
        transitionTo(RebufferingState(stateMachine))
    }

    override fun halt() {
        //do nothing
    }
}
