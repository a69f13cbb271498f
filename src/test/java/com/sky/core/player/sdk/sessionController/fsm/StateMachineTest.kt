/*
 * Builds one StateMachine per test from recording fakes: a listener that tags each callback as
 * text, a reflection proxy of AddonManager that logs every method name and captures startup
 * milestones, an event sink that runs callbacks at once, and counting lambdas for bookmarks and
 * session clearing. Each test sends messages to machine.state, which a transition replaces, so the
 * test re-reads machine.state after every message and checks its class, the reported statuses, the
 * flags and the recorded calls. startAndPlay repeats the startup order that the first test checks
 * step by step, so later tests begin from PlayingState2.
 */
package com.sky.core.player.sdk.sessionController.fsm

import app.error.HttpError
import app.error.PlayerError2
import app.error.PlayerException
import app.error.ServiceException
import app.error.WrappedPlayerError
import app.errors.PlayerError
import app.playback.EventError
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.common.AdProvider
import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.EventSink
import com.sky.core.player.sdk.sessionController.BufferingTimer
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.sessionController.SessionStage
import com.sky.core.player.sdk.sessionController.SessionState
import com.sky.core.player.sdk.util.ThreadScope
import java.lang.reflect.Proxy
import java.util.Queue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The session's state machine as the session controller drives it: the startup milestones from
 * waiting for content to the engine loading, the player's states (play, pause, seek, rebuffer,
 * finish, stop) and errors, with what the session listener, the add-ons and the bookmarks hear.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StateMachineTest {

    /**
     * Every status the listener is given, in order; a test clears it to check only what follows.
     */
    private val statuses = mutableListOf<SessionState>()
    private val heard = mutableListOf<String>()
    private val addonCalls = mutableListOf<String>()
    private val milestones = mutableListOf<EventError>()
    private val logged = mutableListOf<Event>()
    private var midstreamBookmarks = 0
    private var endOfStreamBookmarks = 0
    private var clearedSessions = 0
    /**
     * Returned as the timeline position; two tests expect the machine's errorCode to equal it.
     */
    private var position = 42_000

    private val listener = object : SessionEventListener {
        override fun onStatusChanged(status: SessionState) { statuses += status }
        override fun onReady() { heard += "ready" }
        override fun onPlayerError(error: PlayerException) { heard += "player:" + error.code }
        override fun onHttpError(httpErrorStatus: Int) { heard += "http:$httpErrorStatus" }
        override fun onNetworkError(error: WrappedPlayerError) { heard += "network:" + error.errorCodeText }
        override fun onWarning(error: ServiceException) { heard += "warning:" + error.statusCode }
    }

    private val addonManager = Proxy.newProxyInstance(
        AddonManager::class.java.classLoader, arrayOf(AddonManager::class.java)
    ) { _, method, args ->
        addonCalls += method.name
        // Keeps the milestone argument itself so the test can compare the three milestones in
        // order.
        if (method.name == "onStartupMilestone") milestones += args[0] as EventError
        null
    } as AddonManager

    private val sink = object : EventSink {
        // Running the callback at once on the calling thread makes every posted callback finish
        // before the next assertion.
        override fun runCallback(callback: () -> Unit) = callback()
        override fun drainEvents(events: Queue<SessionStage>) {}
        override fun onEvent(event: Event) { logged += event }
    }

    private val machine = StateMachine(
        sessionListener = listener,
        threadScope = ThreadScope(),
        bufferingTimer = null,
        bufferingTimerListener = object : BufferingTimer.Listener {
            override fun onTimerStarted(timeoutMs: Long, timerId: String) {}
        },
        setMidstreamBookmarkLambda = { midstreamBookmarks++ },
        addonManager = addonManager,
        vstTimer = sink,
        clearSessionLambda = { clearedSessions++ },
        setEndOfStreamBookmarkLambda = { endOfStreamBookmarks++ },
        timelineCurrentPositionLambda = { position },
        bufferingAfterRetryLambda = {},
        handleLivePrerollItemErrorLambda = {},
        startCdnCappingService = {},
    )

    /** Runs the startup milestones up to the engine playing, as a session start does. */
    private fun startAndPlay() {
        machine.start()
        machine.state.abort()
        machine.state.play()
        machine.state.load()
        machine.state.start()
        machine.state.startLoading()
        machine.state.resume()
    }

    @Test
    fun startRunsTheStartupMilestonesUpToPlaying() {
        machine.start()
        // Each message below moves the machine one state on, and the state's class is checked
        // after each one.
        assertTrue(machine.state is WaitingForContentState)
        assertEquals(listOf(SessionState.WAITING_FOR_CONTENT), statuses)

        machine.state.abort()
        assertTrue(machine.state is LoadingState)
        machine.state.play()
        assertTrue(machine.state is StateMachineStateAdapter)
        // The provider is OVP here and becomes PlayerEngineItem once the engine is idle.
        assertEquals(AdProvider.OVP, machine.provider)
        machine.state.load()
        assertTrue(machine.state is RequestingState)
        machine.state.start()
        assertTrue(machine.state is IdleState)
        assertEquals(AdProvider.PlayerEngineItem, machine.provider)
        machine.state.startLoading()
        assertTrue(machine.state is LoadingState2)
        machine.state.resume()
        assertTrue(machine.state is PlayingState2)

        // Only three statuses are reported over the six steps, so the states in between report
        // none of their own.
        assertEquals(
            listOf(SessionState.WAITING_FOR_CONTENT, SessionState.LOADING, SessionState.PLAYING),
            statuses
        )
        assertTrue(machine.isReady)
        assertFalse(machine.isPaused)
        assertEquals(
            listOf(
                EventError.OvpRequestMilestone(),
                EventError.AdsRequestMilestone(),
                EventError.PlayerEngineMilestone()
            ),
            milestones
        )
        // One midstream bookmark is set on reaching playback; the pause test expects a second one
        // on pausing.
        assertEquals(1, midstreamBookmarks)
        assertTrue("nativePlayerWillPlay" in addonCalls)
        assertTrue(addonCalls.contains("onSessionVideoStartUpTimeGathered"))
    }

    @Test
    fun pauseSeekAndResumeFollowThePlayer() {
        startAndPlay()
        statuses.clear()

        machine.state.prepare()
        assertTrue(machine.state is PausedState)
        // The pause sets the second midstream bookmark, after the one from startAndPlay.
        assertEquals(2, midstreamBookmarks)
        machine.state.halt()
        assertTrue(machine.state is SeekingState2)
        machine.state.seek()
        assertTrue(machine.state is RebufferingState)
        // isRebuffering holds only while in RebufferingState and is cleared by resume.
        assertTrue(machine.isRebuffering)
        machine.state.resume()
        assertTrue(machine.state is PlayingState2)
        assertFalse(machine.isRebuffering)

        assertEquals(
            listOf(SessionState.PAUSED, SessionState.SEEKING, SessionState.REBUFFERING, SessionState.PLAYING),
            statuses
        )
        // drop(1) removes the nativePlayerWillPlay from startAndPlay, leaving the pause and the
        // resume of this test.
        assertEquals(
            listOf("nativePlayerWillPause", "nativePlayerWillPlay"),
            addonCalls.filter { it == "nativePlayerWillPause" || it == "nativePlayerWillPlay" }.drop(1)
        )
    }

    @Test
    fun endAfterTheContentFinishedIsReportedAsSuch() {
        startAndPlay()
        // reset from PlayingState2 leads to PlayingState, reported as FINISHED, before respond
        // kills the session.
        machine.state.reset()
        assertTrue(machine.state is PlayingState)
        machine.state.respond()
        assertTrue(machine.state is KilledState)

        assertEquals(listOf(SessionState.FINISHED, SessionState.KILLED), statuses.takeLast(2))
        // Once when the engine started loading, once more when the session was killed.
        assertEquals(2, clearedSessions)
        // Unlike a stop from PlayingState2, killing a finished session sets no end-of-stream
        // bookmark and ends with onSessionEndAfterContentFinished instead of onSessionKilled.
        assertEquals(0, endOfStreamBookmarks)
        val end = addonCalls.dropWhile { it != "nativePlayerWillStop" }
        assertEquals(listOf("nativePlayerWillStop", "sessionWillEnd", "onSessionEndAfterContentFinished"), end)
    }

    @Test
    fun stopWhilePlayingKillsTheSession() {
        startAndPlay()
        machine.state.respond()

        assertTrue(machine.state is KilledState)
        assertEquals(SessionState.KILLED, statuses.last())
        // respond straight from PlayingState2 sets exactly one end-of-stream bookmark.
        assertEquals(1, endOfStreamBookmarks)
        // errorCode here is the value of timelineCurrentPositionLambda, 42000.
        assertEquals(position, machine.state.errorCode)
        assertEquals(
            listOf("nativePlayerWillStop", "sessionWillEnd", "onSessionKilled"),
            addonCalls.dropWhile { it != "nativePlayerWillStop" }
        )
    }

    @Test
    fun eachErrorKindReachesItsListenerCallback() {
        val errors: List<Pair<PlayerError2, String>> = listOf(
            PlayerException("P-100", "decoder failed") to "player:P-100",
            HttpError(503, "HTTP-503") to "http:503",
            WrappedPlayerError(PlayerError("N-7")) to "network:N-7",
            ServiceException("S-3", "busy", 500) to "warning:S-3",
        )
        // One machine is reused: start() is called again before each error, and heard and
        // addonCalls are cleared, while statuses keeps growing, so only its last entry is checked.
        for ((error, expected) in errors) {
            heard.clear()
            addonCalls.clear()
            machine.start()
            machine.state.fail(error)

            assertTrue(machine.state is ErrorState)
            assertEquals(SessionState.ERRORED, statuses.last())
            assertEquals(listOf(expected), heard)
            // Each error kind gets the same three add-on calls in this order, whichever listener
            // callback it reaches.
            assertEquals(
                listOf("nativePlayerDidError", "nativePlayerWillStop", "onSessionErrored"),
                addonCalls
            )
        }
    }

    @Test
    fun anErrorWhileBufferingEndsBufferingAndThePause() {
        startAndPlay()
        // load while playing leads to BufferingState, which reports both buffering and paused.
        machine.state.load()
        assertTrue(machine.state is BufferingState)
        assertTrue(machine.isBuffering)
        assertTrue(machine.isPaused)

        machine.state.onError(PlayerException("P-1"))

        assertTrue(machine.state is ErrorState)
        assertFalse(machine.isBuffering)
        assertFalse(machine.isPaused)
        // An error while buffering clears both flags and records the timeline position, 42000, as
        // errorCode.
        assertEquals(position, machine.state.errorCode)
    }

    @Test
    fun messagesAStateDoesNotHandleLeaveItWhereItIs() {
        startAndPlay()
        statuses.clear()
        val playing = machine.state

        // PlayingState2 handles none of these four messages; === checks that the very same state
        // object stays in place, not just one of the same class.
        playing.start()
        playing.abort()
        playing.cancel()
        playing.startLoading()
        assertTrue(machine.state === playing)

        machine.state.respond()
        val killed = machine.state
        // KilledState ignores resume, fail and a second respond, so statuses holds a single
        // KILLED.
        killed.resume()
        killed.fail(PlayerException("P-2"))
        killed.respond()
        assertTrue(machine.state === killed)
        assertEquals(listOf(SessionState.KILLED), statuses)

        // An engine error after the kill still ends in the error state.
        killed.onError(PlayerException("P-3"))
        assertTrue(machine.state is ErrorState)
        val errored = machine.state
        // ErrorState ignores both resume and a further onError.
        errored.resume()
        errored.onError(PlayerException("P-4"))
        assertTrue(machine.state === errored)
    }

    @Test
    fun alreadyInStateMessagesAreIgnored() {
        startAndPlay()
        val playing = machine.state
        // A message naming the state the machine is already in leaves the same object in place;
        // this is checked for playing, paused and seeking.
        playing.resume()
        assertTrue(machine.state === playing)

        machine.state.prepare()
        val paused = machine.state
        paused.prepare()
        assertTrue(machine.state === paused)

        machine.state.halt()
        val seeking = machine.state
        seeking.halt()
        assertTrue(machine.state === seeking)
        assertEquals(SessionState.SEEKING, statuses.last())
    }

    @Test
    fun theUserWaitCountsARetryOnlyWhenPlaybackGoesOn() {
        machine.start()
        machine.state.abort()
        machine.state.play()
        // pause from StateMachineStateAdapter starts a user input wait in ResumingState.
        machine.state.pause()
        assertTrue(machine.state is ResumingState)
        assertEquals(listOf("userInputWaitStarted"), addonCalls.filter { it.startsWith("userInputWait") })

        machine.state.play()
        // Leaving the wait with play counts one retry and returns to StateMachineStateAdapter.
        assertEquals(1, machine.retryCount)
        assertTrue(machine.state is StateMachineStateAdapter)

        machine.state.pause()
        // Leaving the second wait with respond kills the session without counting a retry, though
        // the wait is still reported as ended.
        machine.state.respond()
        assertEquals(1, machine.retryCount)
        assertTrue(machine.state is KilledState)
        assertEquals(
            listOf("userInputWaitStarted", "userInputWaitEnded", "userInputWaitStarted", "userInputWaitEnded"),
            addonCalls.filter { it.startsWith("userInputWait") }
        )
        // At least one event reached the sink's onEvent over this sequence; the test checks no
        // particular event.
        assertTrue(logged.isNotEmpty())
    }
}
