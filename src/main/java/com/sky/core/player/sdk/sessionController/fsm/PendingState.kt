/*
 * Handles messages while pending. Start, load, respond, fail and retry each first log a Responded
 * DRM status, then move to IdleState, LoadingState2, KilledState, ErrorState or RequestingState in
 * turn. Finish is ignored, and other messages, onError included, are logged as invalid
 * transitions.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.log.Event.AdsRequestEvent
import com.sky.core.player.sdk.log.Event.DrmStatusEvent
import com.sky.core.player.sdk.log.Event.PlayerEngineEvent
import com.sky.core.player.sdk.log.LoadState2
import com.sky.core.player.sdk.log.RequestState
import app.error.PlayerError2

internal class PendingState(val stateMachine: StateMachine) : PlayerState {

    override fun start() {
        stateMachine.handleLogEvent(DrmStatusEvent(RequestState.Responded))
        // Only start also logs the player engine as created before going idle.
        stateMachine.handleLogEvent(PlayerEngineEvent(LoadState2.Created))
        stateMachine.transitionTo(IdleState(stateMachine))
    }

    override fun finish() {
        // No-op
    }

    override fun load() {
        stateMachine.handleLogEvent(DrmStatusEvent(RequestState.Responded))
        stateMachine.transitionTo(LoadingState2(stateMachine))
    }

    override fun respond() {
        stateMachine.handleLogEvent(DrmStatusEvent(RequestState.Responded))
        stateMachine.transitionTo(KilledState(stateMachine))
    }

    override fun fail(playerError: PlayerError2) {
        stateMachine.handleLogEvent(DrmStatusEvent(RequestState.Responded))
        stateMachine.transitionTo(ErrorState(stateMachine, playerError))
    }


    override val errorCode: Int?
        get() = Int.MIN_VALUE

    /**
     * Retry also logs the ads request as Requesting; RequestingState later logs it as Responded on
     * respond or start.
     */
    override fun retry() {
        stateMachine.handleLogEvent(DrmStatusEvent(drmStatus = RequestState.Responded))
        stateMachine.handleLogEvent(AdsRequestEvent(adsRequestEventType = RequestState.Requesting))
        stateMachine.transitionTo(RequestingState(stateMachine))
    }

}
