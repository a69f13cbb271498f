/*
 * Adapts the state machine to PlayerState. Each input except finish logs the OVP request as
 * responded and moves the machine to a new state object, some after logging one extra event.
 * finish only sets the ad provider, and it runs when transitionTo makes this adapter the current
 * state.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.common.AdProvider
import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.PlaybackStatus
import com.sky.core.player.sdk.log.RequestState
import app.error.PlayerError2

internal class StateMachineStateAdapter(
  val stateMachine: StateMachine,
) : PlayerState {

  override val errorCode: Int?
    get() = null

  override fun load() {
    stateMachine.handleLogEvent(event = Event.OvpRequestEvent(ovpRequest = RequestState.Responded))
    // The ads request is logged as Requesting, not Responded, so no ads milestone fires yet.
    stateMachine.handleLogEvent(event = Event.AdsRequestEvent(adsRequestEventType = RequestState.Requesting))
    stateMachine.transitionTo(RequestingState(stateMachine))
  }

  override fun respond() {
    stateMachine.handleLogEvent(event = Event.OvpRequestEvent(ovpRequest = RequestState.Responded))
    // Goes straight to KilledState once the OVP milestone is reported.
    stateMachine.transitionTo(KilledState(stateMachine))
  }

  override fun finish() {
    stateMachine.provider = AdProvider.OVP
  }

  override fun fail(playerError: PlayerError2) {
    stateMachine.handleLogEvent(event = Event.OvpRequestEvent(ovpRequest = RequestState.Responded))
    stateMachine.transitionTo(ErrorState(stateMachine, playerError))
  }

  override fun pause(){
    stateMachine.handleLogEvent(event = Event.OvpRequestEvent(ovpRequest = RequestState.Responded))
    stateMachine.handleLogEvent(event = Event.MonitoringEvent2(PlaybackStatus.Paused))
    // Moving to ResumingState makes isRetrying return true.
    stateMachine.transitionTo(ResumingState(stateMachine))
  }

  override fun onError(playerError: PlayerError2) {
    // Takes the same path as fail: the OVP response is logged, then the machine enters ErrorState
    // carrying the error.
    fail(playerError)
  }

  override fun cancel() {
    stateMachine.handleLogEvent(event = Event.OvpRequestEvent(ovpRequest = RequestState.Responded))
    // DRM is logged as Requesting, which reports no DRM milestone.
    stateMachine.handleLogEvent(event = Event.DrmStatusEvent(drmStatus = RequestState.Requesting))
    stateMachine.transitionTo(PendingState(stateMachine))
  }
}
