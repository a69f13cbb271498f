/*
 * Resuming state that brackets a user-input wait: finish starts the wait, and both exits end it
 * and log a Resumed monitoring event. play also adds one to retryCount and logs an OvpRequestEvent
 * with Requesting before moving to StateMachineStateAdapter; respond goes to KilledState.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.PlaybackStatus
import com.sky.core.player.sdk.log.RequestState

internal class ResumingState(val stateMachine: StateMachine) : PlayerState {
    override fun finish() = stateMachine.onUserInputWaitStarted()

    override fun play() = with(stateMachine) {
        retryCount += 1
        onUserInputWaitEnded()
        handleLogEvent(Event.MonitoringEvent2(PlaybackStatus.Resumed))
        handleLogEvent(Event.OvpRequestEvent(RequestState.Requesting))
        transitionTo(StateMachineStateAdapter(stateMachine))
    }

    override fun respond() = with(stateMachine) {
        handleLogEvent(Event.MonitoringEvent2(PlaybackStatus.Resumed))
        onUserInputWaitEnded()
        transitionTo(KilledState(stateMachine))
    }

    override val errorCode: Int?
        get() = Int.MIN_VALUE
}
