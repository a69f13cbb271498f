/*
 * Turns ad breaks into triggers with PlayheadTriggerFactory, registers them on a
 * PlayheadTriggerControllerImpl, and feeds it playhead ranges, each range standing for one tick of
 * the playhead. A recording PlayerEventListener captures the break callbacks as labelled strings,
 * and a reflection proxy of Player records each seekTo with its position and flag. Each test
 * asserts both how many triggers were made and which callbacks or seeks each range produces.
 */
package com.sky.core.player.sdk.trigger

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
import com.sky.core.player.sdk.playerEngine.playerBase.Player
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.lang.reflect.Proxy

/**
 * Ad breaks without ads become playhead triggers that tell the player's listeners when the playhead
 * enters and leaves them; a break whose ads were all watched is skipped by a seek past its start.
 */
class PlayheadTriggerFactoryTest {

    /**
     * Records only the two break callbacks, each labelled with the break's identifier.
     */
    private class Recorder : PlayerEventListener {
        val calls = mutableListOf<String>()
        override fun onAdBreakEnded2(adBreak: AdBreakData) { calls += "enter ${adBreak.identifier}" }
        override fun onAdBreakStarted2(adBreak: AdBreakData) { calls += "leave ${adBreak.identifier}" }
    }

    // Triggers fire in launched coroutines; unconfined runs them at once.
    private val triggers = PlayheadTriggerControllerImpl(CoroutineScope(Dispatchers.Unconfined))

    private fun ad(status: AdStatus) =
        AdData("ad", "ad", null, 15_000L, status = status, positionWithinAdBreak = AdPodPosition(0, 1, AdBreakType.MidRoll))

    /**
     * totalDuration is 15 s per ad, so a break built without ads has a total of 0.
     */
    private fun adBreak(id: String, startTime: Long, ads: List<AdData> = emptyList(), cueDuration: Long? = null) =
        AdBreakData.SimpleAdBreak(
            identifier = id,
            ads = ads,
            totalDuration = 15_000L * ads.size,
            positionWithinStream = AdPodPosition(0, 1, AdBreakType.MidRoll),
            playerType = AdPlacementMode.Main,
            streamType = CompanionRenderMode.InStream,
            startTime = startTime,
            eventSource = AdInsertionInfo(AdInsertionType.SSAI, AdSource.RalneTix),
            cueDuration = cueDuration,
        )

    @Test
    fun `an empty VOD break is entered and left as the playhead reaches it`() {
        val recorder = Recorder()
        // This gives a break at 30 s without ads and one at 60 s with one unwatched ad.
        val made = PlayheadTriggerFactory.toTriggers(
            isLive = false,
            listeners = listOf(recorder),
            adBreaks = listOf(adBreak("empty", 30_000L), adBreak("full", 60_000L, listOf(ad(AdStatus.Unwatched)))),
        )
        assertEquals(1, made.size) // the break with ads plays its ads instead
        triggers.addTriggers(made)

        triggers.notifyTriggersInPlayheadRange(10_000L..20_000L)
        assertEquals(emptyList<String>(), recorder.calls)
        // The range 29–31 s contains the 30 s start, and for a VOD break both callbacks fire
        // within that one tick.
        triggers.notifyTriggersInPlayheadRange(29_000L..31_000L)
        assertEquals(listOf("enter empty", "leave empty"), recorder.calls)
    }

    @Test
    fun `an empty live break is left at the end of its cue and needs a cue duration`() {
        val recorder = Recorder()
        val made = PlayheadTriggerFactory.toTriggers(
            isLive = true,
            listeners = listOf(recorder),
            adBreaks = listOf(adBreak("cued", 30_000L, cueDuration = 10_000L), adBreak("uncued", 90_000L)),
        )
        assertEquals(2, made.size)
        triggers.addTriggers(made)

        // The cued break at 30 s with a 10 s cue is left at 40 s, inside the 39–41 s range, not at
        // its start.
        triggers.notifyTriggersInPlayheadRange(29_000L..31_000L)
        assertEquals(listOf("enter cued"), recorder.calls)
        triggers.notifyTriggersInPlayheadRange(39_000L..41_000L)
        assertEquals(listOf("enter cued", "leave cued"), recorder.calls)
        // The uncued break at 90 s got a trigger too, yet crossing it adds no callback, so the
        // count stays at two.
        triggers.notifyTriggersInPlayheadRange(89_000L..91_000L)
        assertEquals(2, recorder.calls.size)
    }

    @Test
    fun `a watched break is skipped by an exact seek past its start, an unwatched one is not`() {
        val seeks = mutableListOf<Pair<Long, Boolean>>()
        // Every Player call returns null; only seekTo is recorded, as its position and Boolean
        // flag.
        val player = Proxy.newProxyInstance(Player::class.java.classLoader, arrayOf(Player::class.java)) { _, method, args ->
            if (method.name == "seekTo") seeks += (args[0] as Long) to (args[1] as Boolean)
            null
        } as Player

        // toAdBreakEndTrigger returns null for a break with an unwatched ad, so only watched
        // breaks can be skipped.
        assertNull(PlayheadTriggerFactory.toAdBreakEndTrigger(player, adBreak("new", 10_000L, listOf(ad(AdStatus.Unwatched)))))

        val skip = PlayheadTriggerFactory.toAdBreakEndTrigger(player, adBreak("seen", 10_000L, listOf(ad(AdStatus.Watched))))!!
        triggers.addTrigger(skip)
        // The window opens 1050 ms before the break: a tick over 8950 seeks 2100 ms past its start.
        triggers.notifyTriggersInPlayheadRange(8_000L..9_000L)
        assertEquals(listOf(12_100L to true), seeks)

        // A tick that already ends past the seek target needs no seek.
        seeks.clear()
        triggers.notifyTriggersInPlayheadRange(8_000L..13_000L)
        assertEquals(emptyList<Pair<Long, Boolean>>(), seeks)
    }
}
