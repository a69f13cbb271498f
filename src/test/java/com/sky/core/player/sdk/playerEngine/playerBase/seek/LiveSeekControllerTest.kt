package com.sky.core.player.sdk.playerEngine.playerBase.seek

import ads3.AdBreakData
import ads3.AdBreakType
import ads3.AdData
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdPlacementMode
import ads3.AdPodPosition
import ads3.AdSource
import ads3.AdStatus
import ads3.CompanionRenderMode
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton
import timing.TimeWindow
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The live seek rules: seeks land inside a window that reaches a minute before the seekable range,
 * a seek into a stitched ad break lands after it while that is still in the window, and queued
 * seeks are taken one at a time.
 */
class LiveSeekControllerTest {

    private val di = DI {
        bind<Queue<Pair<Long, Boolean>>>() with singleton { ConcurrentLinkedQueue<Pair<Long, Boolean>>() }
    }

    private val states = mutableListOf<PlaybackState>()
    private val listener = object : PlayerEventListener {
        override fun onStateChanged(state: PlaybackState) { states += state }
    }

    /** The seekable range of the live stream: 100 s to 400 s. */
    private val range = TimeWindow(100_000L, 400_000L)

    private fun LiveSeekController.seek(position: Long, adBreaks: List<AdBreakData> = emptyList()): Long? {
        seekToPosition(null, position, false, adBreaks, range, {}, listOf(listener))
        return lastSeekPosition
    }

    private fun stitchedBreak(startTime: Long, duration: Long) = AdBreakData.SimpleAdBreak(
        identifier = "live",
        ads = listOf(AdData("ad", "ad", null, duration, status = AdStatus.Unwatched, positionWithinAdBreak = AdPodPosition(0, 1, AdBreakType.MidRoll))),
        totalDuration = duration,
        positionWithinStream = AdPodPosition(0, 1, AdBreakType.MidRoll),
        playerType = AdPlacementMode.Main,
        streamType = CompanionRenderMode.InStream,
        startTime = startTime,
        eventSource = AdInsertionInfo(AdInsertionType.SSAI, AdSource.VAM),
    )

    @Test
    fun seeksLandInTheLiveWindowAndPastAStitchedBreak() {
        val controller = LiveSeekController(di)

        // The window starts 60 s before the range: 150 s is 110 s into it.
        assertEquals(110_000L, controller.seek(150_000L))
        assertEquals(listOf(PlaybackState.SEEKING), states)
        // Before the window, the seek lands at its start; past its end, at its end.
        assertEquals(0L, controller.seek(10_000L))
        assertEquals(360_000L, controller.seek(500_000L))
        // -1 asks for the live edge: the engine is handed its own marker for it.
        assertEquals(-10L, controller.seek(-1L))

        // Into a 30 s break at 300 s: the seek lands at its end, 330 s (290 s into the window).
        assertEquals(290_000L, controller.seek(310_000L, listOf(stitchedBreak(300_000L, 30_000L))))
        // A break running to the window's end is entered at its start instead.
        assertEquals(340_000L, controller.seek(390_000L, listOf(stitchedBreak(380_000L, 30_000L))))
    }

    @Test
    fun queuedSeeksRunOneAtATimeAndOneOntoAnAdBreakStartIsDropped() {
        val controller = LiveSeekController(di)
        val done = mutableListOf<Long>()

        // Replacing the queue runs its first seek at once.
        controller.replaceSeekQueue(listOf(1_000L to true, 300_000L to false, 5_000L to true)) { position, _ -> done += position }
        assertEquals(listOf(1_000L), done)
        // The next one lands on the start of the break being played: it is taken off and dropped.
        controller.seekNextIfNotInAdBreak(stitchedBreak(300_000L, 30_000L)) { position, _ -> done += position }
        assertEquals(listOf(1_000L), done)
        assertEquals(5_000L to true, controller.nextSeekRequest())
        assertEquals(null, controller.nextSeekRequest())
    }
}
