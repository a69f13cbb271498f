/*
 * Waiting-for-content state: finish dispatches WAITING_FOR_CONTENT, and errors go to ErrorState
 * and respond to KilledState with no extra side effects. Two loading paths leave it: startLoading
 * clears the session and signals buffering before LoadingState2, while abort logs an
 * AddonEventWrapper Loading event and goes to LoadingState with no session clearing.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.PlayerError2
import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.LoadState
import com.sky.core.player.sdk.sessionController.SessionState

internal class WaitingForContentState(val stateMachine: StateMachine) : PlayerState {

    override val errorCode: Int?
        get() = null

    override fun fail(playerError: PlayerError2) = stateMachine.transitionTo(ErrorState(stateMachine, playerError))

    override fun onError(playerError: PlayerError2) = fail(playerError)

    override fun finish() = stateMachine.dispatchSessionStatus(SessionState.WAITING_FOR_CONTENT)

    override fun respond() = stateMachine.transitionTo(KilledState(stateMachine))

    override fun startLoading() = with(stateMachine) {
        invokeClearSession()
        onBuffering()
        transitionTo(LoadingState2(stateMachine))
    }

    override fun abort() = with(stateMachine) {
        handleLogEvent(Event.AddonEventWrapper(LoadState.Loading))
        transitionTo(LoadingState(stateMachine))
    }

}
