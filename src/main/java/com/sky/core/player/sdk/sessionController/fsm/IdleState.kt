/*
 * Idle player state: an error goes to ErrorState and respond goes to KilledState with no other
 * side effects. startLoading clears the session, signals buffering, logs a Loading engine event
 * and then moves to LoadingState2.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2
import com.sky.core.player.sdk.common.AdProvider
import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.LoadState2

internal class IdleState(val stateMachine: StateMachine) : PlayerState {

    override fun fail(playerError: PlayerError2) = stateMachine.transitionTo(ErrorState(stateMachine, playerError))

    override fun onError(playerError: PlayerError2) = fail(playerError)

    override val errorCode: Int?
        get() = Int.MIN_VALUE

    /**
     * finish does not transition; it only sets the machine's ad provider to PlayerEngineItem.
     */
    override fun finish() {
        stateMachine.provider = AdProvider.PlayerEngineItem
    }

    override fun respond() = stateMachine.transitionTo(KilledState(stateMachine))

    override fun startLoading() = with(stateMachine) {
        invokeClearSession()
        onBuffering()
        handleLogEvent(Event.PlayerEngineEvent(LoadState2.Loading))
        transitionTo(LoadingState2(stateMachine))
    }

}
