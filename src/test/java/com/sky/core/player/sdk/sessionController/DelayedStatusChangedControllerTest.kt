/*
 * Drives DelayedStatusChangedController by hand and records what it forwards to a
 * SessionEventListener. startAfterAds arms the hold by calling ad break data, then PLAYING, then
 * onStarted, in that order. hasPendingRebuffering reports a held REBUFFERING that the listener has
 * not yet received. Time updates always pass straight through. In the tests, only a change in
 * reported time, from 5_000 to 6_000, ends the hold; a repeated 5_000 does not.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.util.ThreadScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The session listener's status filter: right after an ad-led start, a stall is held back for the
 * configured delay (and never shown if playback goes on first); once the playhead moves, stalls
 * show at once; a status repeated is passed on once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DelayedStatusChangedControllerTest {

    private val statuses = mutableListOf<SessionState>()
    private val times = mutableListOf<Long>()
    private val listener = object : SessionEventListener {
        override fun onStatusChanged(status: SessionState) { statuses += status }
        override fun onTimeUpdated(currentTimeInMillis: Long) { times += currentTimeInMillis }
    }

    /**
     * The default PlayerConfiguration supplies the delay. No test waits it out, so only the
     * pending state is checked.
     */
    private val controller = DelayedStatusChangedController(listener, PlayerConfiguration(), ThreadScope())

    private fun startAfterAds() {
        // An empty ad break list is enough to arm the hold.
        controller.onAdBreakDataReceived(emptyList())
        controller.onStatusChanged(SessionState.PLAYING)
        controller.onStarted()
    }

    @Test
    fun aStallRightAfterAnAdLedStartIsHeldBackAndDroppedWhenPlaybackGoesOn() {
        startAfterAds()

        controller.onStatusChanged(SessionState.REBUFFERING)
        assertTrue(controller.hasPendingRebuffering())
        // The listener has only the first PLAYING; the stall is being held.
        assertEquals(listOf(SessionState.PLAYING), statuses)

        controller.onStatusChanged(SessionState.PLAYING)
        assertFalse(controller.hasPendingRebuffering())
        // The held stall is dropped, and the repeated PLAYING is not forwarded a second time.
        assertEquals(listOf(SessionState.PLAYING), statuses)
    }

    @Test
    fun onceThePlayheadMovesStallsShowAtOnce() {
        startAfterAds()
        controller.onTimeUpdated(5_000L)
        controller.onTimeUpdated(5_000L)
        controller.onStatusChanged(SessionState.REBUFFERING)
        // The same time twice is not movement, so this stall is still held.
        assertTrue(controller.hasPendingRebuffering())

        controller.onStatusChanged(SessionState.PLAYING)
        controller.onTimeUpdated(6_000L)
        // The playhead moved from 5_000 to 6_000, so this stall is forwarded at once.
        controller.onStatusChanged(SessionState.REBUFFERING)

        assertFalse(controller.hasPendingRebuffering())
        assertEquals(listOf(SessionState.PLAYING, SessionState.REBUFFERING), statuses)
        // Every time update reaches the listener, repeats included.
        assertEquals(listOf(5_000L, 5_000L, 6_000L), times)
    }

    @Test
    fun withoutAdsTheStartArmsNothing() {
        controller.onStarted()
        controller.onStatusChanged(SessionState.PLAYING)
        // The repeated PLAYING is forwarded only once, as the final list shows.
        controller.onStatusChanged(SessionState.PLAYING)
        controller.onStatusChanged(SessionState.REBUFFERING)

        assertFalse(controller.hasPendingRebuffering())
        assertEquals(listOf(SessionState.PLAYING, SessionState.REBUFFERING), statuses)
    }
}
