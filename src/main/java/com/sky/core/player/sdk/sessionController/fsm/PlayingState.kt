/*
 * Handles messages during playback. Finish reports FINISHED without changing state. Halt, seek,
 * respond and fail (also reached through onError) move to SeekingState2, RebufferingState,
 * KilledState and ErrorState, and none of them logs an event.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.sessionController.SessionState
import app.error.PlayerError2

internal class PlayingState(val stateMachine: StateMachine) : PlayerState {

    override fun finish() {
        stateMachine.dispatchSessionStatus(SessionState.FINISHED)
    }

    override fun halt() {
        stateMachine.transitionTo(SeekingState2(stateMachine))
    }

    override fun fail(playerError: PlayerError2) {
        stateMachine.transitionTo(ErrorState(stateMachine, playerError))
    }

    override fun onError(playerError: PlayerError2) {
        fail(playerError)
    }

    /**
     * The bookmark converted to Int, or null when the machine has no bookmark.
     */
    override val errorCode: Int?
        get() = stateMachine.bookmark?.toInt()

    override fun respond() {
        stateMachine.transitionTo(KilledState(stateMachine))
    }

    override fun seek() {
        stateMachine.transitionTo(RebufferingState(stateMachine))
    }
}
