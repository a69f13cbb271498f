package com.sky.core.player.sdk.sessionController.fsm

import app.errors.PlayerError
import com.sky.core.player.sdk.log.Event.PlayerEngineEvent
import com.sky.core.player.sdk.log.Event.SessionEvent
import com.sky.core.player.sdk.log.LoadState
import com.sky.core.player.sdk.log.PlaybackSessionState
import com.sky.core.player.sdk.sessionController.SessionState

class LoadingState2(
    val stateMachine: StateMachine,
) : PlayerState {

    override fun prepare() {
        stateMachine.resetBufferingTimer()
        stateMachine.onPause()
        stateMachine.transitionTo(PausedState(stateMachine))
    }

    /**
     * The REBUFFERING enter transitions run before the buffering callback and before the move to
     * BufferingState.
     */
    override fun load() {
        stateMachine.runEnterTransitions(SessionState.REBUFFERING)
        stateMachine.onBuffering()
        stateMachine.transitionTo(BufferingState(stateMachine))
    }

    override fun startSeek() {
        stateMachine.transitionTo(SeekingState(stateMachine))
    }

    override fun seek() {
        stateMachine.transitionTo(RebufferingState(stateMachine))
    }

    override fun resume() {

        // Loaded is logged before Playing. The timer is reset, the bookmark invoked and CDN
        // capping started, all before the move to PlayingState.
        stateMachine.apply {
            handleLogEvent(PlayerEngineEvent(LoadState.Loaded))
            handleLogEvent(SessionEvent(PlaybackSessionState.Playing))

            resetBufferingTimer()
            invokeMidstreamBookmark()
            onPlay()
            startCdnCappingAction()
            transitionTo(PlayingState(stateMachine))
        }
    }

    /**
     * There should be a PlayerError associated with a transition to ErrorState
     */
    override fun onError(playerError: PlayerError) {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(ErrorState(stateMachine, playerError))
    }

    /**
     * Respond ends the session by moving to KilledState, with the timer reset first.
     */
    override fun respond() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(KilledState(stateMachine))
    }

    override fun reset() {
        stateMachine.resetBufferingTimer()
        stateMachine.transitionTo(ResetState(stateMachine))
    }

    override fun onFailure(playerError: PlayerError) = onError(playerError)

    override fun finish() {
        stateMachine.runEnterTransitions(SessionState.LOADING)
    }

    /**
     * Release is ignored while loading.
     */
    override fun release() {
        /* nothing */
    }

    /**
     * The ready callback fires before the move, so listeners see it while still loading.
     */
    override fun close() {
        stateMachine.onReady()
        stateMachine.transitionTo(ReadyState(stateMachine))
    }

    override fun getErrorCode(): Int? = Int.MIN_VALUE
}
