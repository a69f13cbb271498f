/*
 * Drives a player session as a state machine that holds one current PlayerState, which only
 * transitionTo replaces before calling the new state's finish(). States call back into the machine
 * to log events, dispatch session statuses and errors, and fire the bookmark or clear-session
 * lambdas. A dispatched status reaches the listener first and then runs its matching enter
 * actions, which tell the addon manager the session was killed, errored or finished. Log events
 * feed the startup timer and report startup milestones to the addon manager, while resetPlayback
 * clears the playback flags that states share.
 */
package com.sky.core.player.sdk.sessionController.fsm

import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.common.AdProvider
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.EventSink
import com.sky.core.player.sdk.log.LoadState2
import com.sky.core.player.sdk.log.RequestState
import com.sky.core.player.sdk.log.SessionState as LogSessionState
import com.sky.core.player.sdk.sessionController.BufferingTimer
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionState
import com.sky.core.player.sdk.util.ThreadScope
import kotlin.properties.Delegates
import app.error.HttpError
import app.error.PlayerError2
import app.error.PlayerException
import app.error.ServiceException
import app.error.WrappedPlayerError
import app.playback.EventError

internal class StateMachine(
  var sessionListener: SessionEventListener?,
  private val threadScope: ThreadScope,
  private val bufferingTimer: BufferingTimer?,
  private val bufferingTimerListener: BufferingTimer.Listener,
  private val setMidstreamBookmarkLambda: () -> Unit,
  private val addonManager: AddonManager,
  private val vstTimer: EventSink,
  private val clearSessionLambda: () -> Unit,
  private val setEndOfStreamBookmarkLambda: () -> Unit,
  private val timelineCurrentPositionLambda: () -> Int,
  val bufferingAfterRetryLambda: () -> Unit,
  val handleLivePrerollItemErrorLambda: () -> Unit,
  val startCdnCappingService: () -> Unit,
) {

  /**
   * Initial value of state and the target of start().
   */
  private val observableLock: PlayerState = WaitingForContentState(this)

  /**
   * Every assignment, even of the same instance, logs the old and new state names at debug level;
   * the setter is private, so only transitionTo changes the state.
   */
  internal var state: PlayerState by Delegates.observable(
    initialValue = observableLock,
  ) { _, oldState, newState ->

    CvLogger.debug(cl.i_2.a(20388)) {
      oldState.name() + cl.i_2.a(20288) + newState.name()
    }
  }
    private set
  internal var bookmark: Long? = null
  internal var isReady = false
  internal var isPaused = false
  internal var isBuffering = false
  internal var isRebuffering = false
  internal var isUserWaiting = false
  internal var isSessionContentFinished = false
  internal var retryCount = 0
  internal var provider: AdProvider? = null
  internal val currentPosition get() = timelineCurrentPositionLambda()

  // A retried session resumes through ResumingState (which counts the retries).
  fun isRetrying(): Boolean = state is ResumingState

  /**
   * sessionWillEnd always comes first; the second call depends on whether a FINISHED status was
   * dispatched since the last resetPlayback, because only that enter action sets
   * isSessionContentFinished.
   */
  private fun endSession() {
    addonManager.sessionWillEnd()
    if (isSessionContentFinished) {
      addonManager.onSessionEndAfterContentFinished()
    } else {
      addonManager.onSessionKilled()
    }
  }

  // Actions run when the machine enters the given session status.
  private var transitions: List<app.session.SessionAction> = listOf(
    app.session.SessionAction(
      type = app.session.TransitionType.ENTERING,
      status = SessionState.KILLED,
      actionBlock = Unit@{
        // The stop notice, session clear and end notice run in that order.
        addonManager.nativePlayerWillStop()
        clearSessionLambda()
        endSession()
      },
    ),
    app.session.SessionAction(
      type = app.session.TransitionType.ENTERING,
      status = SessionState.ERRORED,
      actionBlock = { errorObject ->
        val playerError = errorObject as PlayerError2
        onPlayerError(playerError)
        dispatchPlayerEvent(playerError)
        addonManager.nativePlayerWillStop()
        clearSessionLambda()
        addonManager.onSessionErrored()
      },
    ),
    app.session.SessionAction(
      type = app.session.TransitionType.ENTERING,
      status = SessionState.FINISHED,
      actionBlock = Unit@{
        // endSession reads this flag when a later KILLED status arrives and then picks the
        // content-finished callback instead of the killed one.
        isSessionContentFinished = true
      },
    ),
  )

  /**
   * Runs every ENTERING action for the status in list order; a status with no action, such as
   * REBUFFERING, does nothing. An ERRORED payload must be a PlayerError2, since that action casts
   * it.
   */
  private fun runEnterTransitions(status: SessionState, payload: Any? = null) {
    transitions.filter { it.status == status && it.type == app.session.TransitionType.ENTERING }
      .forEach { it.actionBlock(payload) }
  }

  fun dispatchSessionStatus(state: SessionState, payload: Any? = null) {
    threadScope.runWithThreadCheck {
      // Any status other than REBUFFERING clears the flag.
      isRebuffering = state == SessionState.REBUFFERING
      sessionListener?.onStatusChanged(state)
    }
    // Enter actions run after the listener block and outside runWithThreadCheck.
    runEnterTransitions(state, payload)
  }

  fun dispatchPlayerEvent(event: PlayerError2) {
    // Picks one listener callback by error subtype, and any other PlayerError2 subtype reaches no
    // listener. HttpError passes only its status code.
    when (event) {
      is PlayerException -> {
        threadScope.runWithThreadCheck {
          sessionListener?.onPlayerError(event)
        }
      }
      is HttpError -> {
        threadScope.runWithThreadCheck {
          sessionListener?.onHttpError(event.httpErrorStatus)
        }
      }
      is WrappedPlayerError -> {
        threadScope.runWithThreadCheck {
          sessionListener?.onNetworkError(event)
        }
      }
      is ServiceException -> {
        threadScope.runWithThreadCheck {
          sessionListener?.onWarning(event)
        }
      }
    }
  }

  fun invokeEndOfStreamBookmark() {
    setEndOfStreamBookmarkLambda.invoke()
  }

  fun invokeMidstreamBookmark() {
    setMidstreamBookmarkLambda.invoke()
  }

  fun invokeClearSession() {
    clearSessionLambda.invoke()
  }

  fun handleLogEvent(event: Event) {
    // Every event goes to the startup timer first, including the ones ignored below.
    vstTimer.onEvent(event = event)

    // Skips a null milestone; every call below passes a non-null one.
    fun trackStartupMilestone(milestone: EventError?) {
      milestone?.let { addonManager.onStartupMilestone(it) }
    }

    when (event) {
      is Event.OvpRequestEvent -> {
        when (event.ovpRequest) {
          RequestState.Responded -> {
            trackStartupMilestone(milestone = EventError.OvpRequestMilestone())
          }
          else -> Unit
        }
      }

      is Event.DrmStatusEvent -> {
        when (event.drmStatus) {
          RequestState.Responded -> {
            trackStartupMilestone(milestone = EventError.DrmMilestone())
          }
          else -> Unit
        }
      }

      is Event.SessionEvent -> {
        when (event.sessionEvent) {
          LogSessionState.Playing -> {
            // On Playing, the timer's callback reports each gathered group as a duration to the
            // addon manager.
            vstTimer.runCallback {
              addonManager.onSessionVideoStartUpTimeGathered(vstTimer.groups.map { it.toGroupDuration() })
            }
          }
          else -> Unit
        }
      }

      is Event.AdsRequestEvent -> {
        when (event.adsRequestEventType) {
          RequestState.Responded -> {
            trackStartupMilestone(milestone = EventError.AdsRequestMilestone())
          }
          else -> Unit
        }
      }

      is Event.PlayerEngineEvent -> {
        when (event.playerEngineEventType) {
          LoadState2.Created -> {
            trackStartupMilestone(milestone = EventError.PlayerEngineMilestone())
          }
          else -> Unit
        }
      }

      is Event.AddonEventWrapper -> Unit
      is Event.MonitoringEvent2 -> Unit
      is Event.VacRequestEvent -> Unit
    }
  }

  fun resetBufferingTimer() {
    // Stops the timer but leaves its listener registered.
    bufferingTimer?.stop()
  }

  fun stopBufferingTimer() {
    // Detaches the listener without stopping the timer.
    bufferingTimer?.removeListener(bufferingTimerListener)
  }

  fun transitionTo(newState: PlayerState) {
    // The new state is assigned before finish() runs, so finish sees the machine already in that
    // state; for StateMachineStateAdapter, finish sets provider to OVP.
    state = newState

    state.finish()
  }

  fun onPlayerError(playerError: PlayerError2) {
    // The ERRORED enter action also calls this, before it dispatches the error to the listener.
    val commonError = playerError.toCommonPlayerError()
    isBuffering = false
    addonManager.nativePlayerDidError(commonError)
  }

  fun onBuffering() {
    // Stays true until a pause, play or error call clears it.
    isBuffering = true
    addonManager.nativePlayerIsBuffering()
  }

  fun onPause() {
    isBuffering = false
    addonManager.nativePlayerWillPause()
  }

  fun onPlay() {
    isBuffering = false
    addonManager.nativePlayerWillPlay()
  }

  // Clears what the previous playback left on the machine before loading again.
  fun resetPlayback() {
    bookmark = null
    isReady = false
    isPaused = false
    isSessionContentFinished = false
  }

  fun onReady() {
    threadScope.runWithThreadCheck {
      sessionListener?.onReady()
    }
  }

  fun onUserInputWaitEnded() {
    addonManager.userInputWaitEnded()
  }

  fun onUserInputWaitStarted() {
    addonManager.userInputWaitStarted()
  }

  // Re-enters the initial state instance created with the machine.
  internal fun start() {
    // The Started event reaches the startup timer before the initial state's finish() runs.
    handleLogEvent(Event.SessionEvent(sessionEvent = LogSessionState.Started))
    transitionTo(observableLock)
  }
}
