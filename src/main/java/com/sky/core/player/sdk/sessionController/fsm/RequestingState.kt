/*
 * Handles messages while the ads request is in flight. Respond logs the request as Responded and
 * moves to KilledState. Start logs Responded, advertising ready and engine created before moving
 * to IdleState. Finish is ignored, and other messages are logged as invalid transitions.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.log.Event.AdsRequestEvent
import com.sky.core.player.sdk.log.Event.PlayerEngineEvent
import com.sky.core.player.sdk.log.Event.SessionEvent
import com.sky.core.player.sdk.log.LoadState2
import com.sky.core.player.sdk.log.RequestState
import com.sky.core.player.sdk.log.SessionState

/**
 * State entered while the ads request is in flight.
 */
internal class RequestingState(val machine: StateMachine) : PlayerState {

    override fun respond() {
        machine.handleLogEvent(AdsRequestEvent(RequestState.Responded))
        machine.transitionTo(KilledState(machine))
    }

    override fun finish() = Unit

    override fun start() {
        machine.handleLogEvent(AdsRequestEvent(RequestState.Responded))
        machine.handleLogEvent(SessionEvent(SessionState.AdvertisingReady))
        machine.handleLogEvent(PlayerEngineEvent(LoadState2.Created))
        machine.transitionTo(IdleState(machine))
    }
}
