/*
 * Paused player state: each handler runs bookmark, session or timer side effects on the shared
 * stateMachine and then calls transitionTo with a new state object. prepare is a no-op because
 * playback is already paused, and finish only dispatches PAUSED.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2
import com.sky.core.player.sdk.sessionController.SessionState

internal class PausedState(val stateMachine: StateMachine) : PlayerState {

    override fun prepare() {
        // already paused
    }

    override fun fail(playerError: PlayerError2) = with(stateMachine) {
        invokeEndOfStreamBookmark()
        transitionTo(ErrorState(this, playerError))
    }

    override fun onError(playerError: PlayerError2) = fail(playerError)

    /**
     * Dispatches REBUFFERING as the session status even though the next object is BufferingState.
     */
    override fun load() = with(stateMachine) {
        dispatchSessionStatus(SessionState.REBUFFERING)
        onBuffering()
        transitionTo(BufferingState(stateMachine))
    }

    override fun finish() {
        stateMachine.dispatchSessionStatus(SessionState.PAUSED)
    }

    override fun halt() = stateMachine.transitionTo(SeekingState2(stateMachine))

    /**
     * The midstream bookmark and the buffering timer reset both happen before onPlay and the
     * switch to PlayingState2.
     */
    override fun resume() = with(stateMachine) {
        invokeMidstreamBookmark()
        resetBufferingTimer()
        onPlay()
        transitionTo(PlayingState2(stateMachine))
    }

    override fun respond() = with(stateMachine) {
        invokeEndOfStreamBookmark()
        transitionTo(KilledState(stateMachine))
    }

    /**
     * errorCode reports the machine's current position rather than a fixed value.
     */
    override val errorCode: Int?
        get() = stateMachine.currentPosition

    override fun seek() = with(stateMachine) {
        invokeClearSession()
        onBuffering()
        transitionTo(RebufferingState(stateMachine))
    }

    override fun close() = with(stateMachine) {
        invokeClearSession()
        transitionTo(ReadyState(stateMachine))
    }
}
