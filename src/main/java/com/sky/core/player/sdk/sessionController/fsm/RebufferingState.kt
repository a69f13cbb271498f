/*
 * Rebuffering player state: each handler runs side effects on the shared stateMachine and then
 * calls transitionTo. Every exit except close and halt calls resetBufferingTimer first. seek is
 * ignored while rebuffering, and finish dispatches REBUFFERING without moving.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2
import com.sky.core.player.sdk.sessionController.SessionState

internal class RebufferingState(val stateMachine: StateMachine) : PlayerState {

    override fun fail(playerError: PlayerError2) = with(stateMachine) {
        resetBufferingTimer()
        invokeEndOfStreamBookmark()
        transitionTo(ErrorState(this, playerError))
    }

    override fun onError(playerError: PlayerError2) = fail(playerError)

    /**
     * load goes to BufferingState with no status dispatch or onBuffering call, unlike the same
     * event in PlayingState2, PausedState and SeekingState2.
     */
    override fun load() = with(stateMachine) {
        resetBufferingTimer()
        transitionTo(BufferingState(stateMachine))
    }

    override fun finish() {
        stateMachine.dispatchSessionStatus(SessionState.REBUFFERING)
    }

    override fun resume() = with(stateMachine) {
        invokeMidstreamBookmark()
        resetBufferingTimer()
        onPlay()
        transitionTo(PlayingState2(stateMachine))
    }

    /**
     * reset skips the midstream bookmark that PlayingState2 and SeekingState2 write on the same
     * event.
     */
    override fun reset() = with(stateMachine) {
        resetBufferingTimer()
        transitionTo(PlayingState(stateMachine))
    }

    override fun prepare() = with(stateMachine) {
        invokeMidstreamBookmark()
        resetBufferingTimer()
        onPause()
        transitionTo(PausedState(stateMachine))
    }

    override val errorCode: Int?
        get() = stateMachine.currentPosition

    override fun close() = with(stateMachine) {
        invokeClearSession()
        transitionTo(ReadyState(stateMachine))
    }

    override fun halt() = with(stateMachine) {
        invokeMidstreamBookmark()
        transitionTo(SeekingState2(this))
    }

    override fun seek() {
        // do nothing
    }

    override fun respond() = with(stateMachine) {
        resetBufferingTimer()
        invokeEndOfStreamBookmark()
        transitionTo(KilledState(stateMachine))
    }

}
