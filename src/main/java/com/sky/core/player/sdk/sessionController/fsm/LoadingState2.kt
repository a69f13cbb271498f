/*
 * Handles player events while the session is loading, turning each into StateMachine side effects
 * plus a transition to a new state object built around the same machine. The states themselves
 * keep nothing beyond that reference, so the machine holds all shared state and transitionTo is
 * always the last step. Most exits reset the buffering timer before leaving, while close goes to
 * ReadyState without a reset. Release does nothing here and finish only reports LOADING.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2
import com.sky.core.player.sdk.log.Event.PlayerEngineEvent
import com.sky.core.player.sdk.log.Event.SessionEvent
import com.sky.core.player.sdk.log.LoadState2
import com.sky.core.player.sdk.log.SessionState as LogSessionState
import com.sky.core.player.sdk.sessionController.SessionState

internal class LoadingState2(
    val stateMachine: StateMachine,
) : PlayerState {

    /**
     * prepare pauses playback and lands in PausedState, resetting the timer first so no buffering
     * time carries over.
     */
    override fun prepare() {
        stateMachine.resetBufferingTimer()
        stateMachine.onPause()
        stateMachine.transitionTo(PausedState(stateMachine))
    }

    /**
     * A load while loading counts as a stall: REBUFFERING is reported before onBuffering and the
     * move to BufferingState.
     */
    override fun load() {
        stateMachine.dispatchSessionStatus(SessionState.REBUFFERING)
        stateMachine.onBuffering()
        stateMachine.transitionTo(BufferingState(stateMachine))
    }

    override fun startSeek() {
        stateMachine.transitionTo(SeekingState(stateMachine))
    }

    /**
     * Unlike startSeek, which goes to SeekingState, seek goes straight to RebufferingState, and
     * neither one resets the buffering timer.
     */
    override fun seek() {
        stateMachine.transitionTo(RebufferingState(stateMachine))
    }

    override fun resume() {

        // Loaded is logged before Playing. The timer is reset, the bookmark invoked and CDN
        // capping started, all before the move to PlayingState2.
        stateMachine.apply {
            handleLogEvent(PlayerEngineEvent(LoadState2.Loaded))
            handleLogEvent(SessionEvent(LogSessionState.Playing))

            resetBufferingTimer()
            invokeMidstreamBookmark()
            onPlay()
            startCdnCappingService()
            transitionTo(PlayingState2(stateMachine))
        }
    }

    /**
     * There should be a PlayerError associated with a transition to ErrorState
     */
    override fun onError(playerError: PlayerError2) {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(ErrorState(stateMachine, playerError))
    }

    override fun respond() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(KilledState(stateMachine))
    }

    override fun reset() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(PlayingState(stateMachine))
    }

    /**
     * fail shares onError's path, so the timer reset and the ErrorState transition happen the same
     * way for both.
     */
    override fun fail(playerError: PlayerError2) = onError(playerError)

    override fun finish() {
        stateMachine.dispatchSessionStatus(SessionState.LOADING)
    }

    /**
     * Release is ignored while loading.
     */
    override fun release() {
        /* nothing */
    }

    override fun close() {
        stateMachine.onReady()
        stateMachine.transitionTo(ReadyState(stateMachine))
    }

    /**
     * Gives Int.MIN_VALUE rather than null, the same value SeekingState reports.
     */
    override val errorCode: Int?
        get() = Int.MIN_VALUE
}
