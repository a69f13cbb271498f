/*
 * Handles messages while loading. Close, play, respond and fail each first log LoadState.Loaded,
 * then move the machine to ReadyState, StateMachineStateAdapter, KilledState or ErrorState in
 * turn. Finish is ignored, onError goes through fail, and any other message is logged as an
 * invalid transition.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.log.Event.AddonEventWrapper
import com.sky.core.player.sdk.log.Event.OvpRequestEvent
import com.sky.core.player.sdk.log.LoadState
import com.sky.core.player.sdk.log.RequestState
import app.error.PlayerError2

internal class LoadingState(private val stateMachine: StateMachine) : PlayerState {

    override fun finish() {
        // No-op
    }

    /**
     * Reset and buffering run before the transition, so they happen while this state is still
     * current.
     */
    override fun close() {
        stateMachine.resetPlayback()
        stateMachine.onBuffering()
        stateMachine.handleLogEvent(AddonEventWrapper(LoadState.Loaded))
        stateMachine.transitionTo(ReadyState(stateMachine))
    }

    override fun fail(playerError: PlayerError2) {
        stateMachine.handleLogEvent(AddonEventWrapper(LoadState.Loaded))
        stateMachine.transitionTo(ErrorState(stateMachine, playerError))
    }

    override fun onError(playerError: PlayerError2) {
        fail(playerError)
    }

    /**
     * No error code while loading, unlike the interface default of Int.MIN_VALUE.
     */
    override val errorCode: Int?
        get() = null

    override fun play() {
        stateMachine.handleLogEvent(AddonEventWrapper(LoadState.Loaded))
        stateMachine.handleLogEvent(OvpRequestEvent(RequestState.Requesting))
        stateMachine.transitionTo(StateMachineStateAdapter(stateMachine))
    }

    override fun respond() {
        stateMachine.handleLogEvent(AddonEventWrapper(LoadState.Loaded))
        stateMachine.transitionTo(KilledState(stateMachine))
    }
}
