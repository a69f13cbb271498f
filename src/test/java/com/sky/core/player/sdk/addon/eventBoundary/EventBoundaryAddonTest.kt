/*
 * Feeds EventBoundaryAddon a live playout, then timed metadata carrying a programme document, then
 * current-time ticks. The test checks what reaches SessionCallbacks: its events list and its
 * adsFinished counter. The container combines EventBoundaryModule with a SupervisorJob bound as
 * Job, a Default-dispatcher scope under a tag, and the session callbacks by weak reference.
 * Because delivery to the session happens off the test thread, each metadata call is followed by
 * awaitDispatch, which joins the job's current children before anything is asserted.
 */
package com.sky.core.player.sdk.addon.eventBoundary

import ads3.AdBreakData
import ads3.AdBreakType
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdPlacementMode
import ads3.AdPodPosition
import ads3.AdSource
import ads3.CompanionRenderMode
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.sdk.addon.SessionCallbacks
import com.sky.core.player.sdk.addon.di.EventBoundaryModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton
import strings.StringDecoder
import java.lang.ref.WeakReference

/**
 * The event boundary add-on of a live session: programme boundaries in the stream's timed metadata
 * reach the session with the playout's mandatory-PIN flag, and with enforcement on the session is
 * told to flush when no boundary came for the repeat period, except during an ad break.
 */
class EventBoundaryAddonTest {

    private val session = SessionCallbacks()
    /**
     * awaitDispatch waits only for coroutines that are children of this job.
     */
    private val job = SupervisorJob()
    private val injector = object : CommonDi {
        override val di = DI {
            EventBoundaryModule(this)
            bind<Job>() with singleton { job }
            // Default uses background threads, unlike the unconfined scopes in the other tests,
            // hence awaitDispatch.
            bind<CoroutineScope>(tag = cl.i_2.a(40281)) with singleton { CoroutineScope(Dispatchers.Default) }
            bind<WeakReference<AddonCallbacks>>() with singleton { WeakReference<AddonCallbacks>(session) }
        }
    }

    /**
     * d and a are thin aliases for the two string lookups the documents are built from.
     */
    private fun d(n: Int) = StringDecoder.decode(n)
    private fun a(n: Int) = cl.i_2.a(n)

    /**
     * One PlaybackTags entry whose value is a whole document with a single timed text entry. The
     * programme id is appended after two looked-up pieces, which the parser test also uses to join
     * a row's key to its value.
     */
    private fun boundary(programme: String) = PlaybackTags(
        hashMapOf(
            a(40202) to "<doc>" +
                // the markers that make the text TTML for the parser
                listOf(21611, 21612, 21609, 21610).joinToString("") { d(21617) + d(it) } +
                listOf(21613, 21614).joinToString("") { d(it) + d(21616) } +
                "<${d(21623)}><${d(21624)}><${d(21625)} ${d(21627)}=\"5\" ${d(21629)}=\"60\"><${d(21626)}>" +
                a(40255) + a(40244) + programme +
                "</${d(21626)}></${d(21625)}></${d(21624)}></${d(21623)}></doc>"
        )
    )

    /**
     * Linear playback with mandatory PIN events; the second element of each recorded session event
     * is expected to be true.
     */
    private val playout = CommonPlayoutResponseData(
        playbackType = CommonPlaybackType.Linear,
        session = CommonPlayoutResponseData.PlayoutSession.SimpleSession("http://127.0.0.1/live.mpd", null),
        protection = null, asset = null, heartbeat = null, thirdPartyData = null, bookmark = null,
        containsMandatoryPinEvents = true,
    )

    /**
     * A mid-roll SSAI break; the test only uses it to open a break.
     */
    private val adBreak = AdBreakData.SimpleAdBreak(
        "break", emptyList(), 0L, AdPodPosition(0, 1, AdBreakType.MidRoll), AdPlacementMode.Main,
        CompanionRenderMode.InStream, 0L, AdInsertionInfo(AdInsertionType.SSAI, AdSource.RalneTix)
    )

    /**
     * Snapshots the job's children at call time and blocks until they finish.
     */
    private fun awaitDispatch() = runBlocking { job.children.toList().joinAll() }

    @Test
    fun boundariesReachTheSessionAndEnforcementFlushes() {
        // Enforcement is on with a maximum repeat period of 7 000 ms.
        val addon = EventBoundaryAddon(EventBoundaryConfig(enableEventBoundaryEnforcement = true, eventBoundaryMaxRepeatPeriod = 7_000L), injector)
        addon.onPlayoutResponse(playout)

        // The time is set before the boundary arrives, so the boundary counts as seen at 10 000
        // ms.
        addon.onCurrentTimeChanged(10_000L)
        addon.onTimedMetaData(boundary("prog-1"))
        awaitDispatch()
        // The same programme again is no new boundary.
        addon.onTimedMetaData(boundary("prog-1"))
        awaitDispatch()
        // Each recorded event pairs the programme event with the PIN flag. There is one entry
        // although the metadata came twice.
        assertEquals(listOf("prog-1" to true), session.events.map { it.first.presentId to it.second })

        // A boundary was seen at 10 s: only more than 7 s later does the session flush.
        addon.onCurrentTimeChanged(11_000L)
        // Ticks come 1 500 ms apart. At 17 000 the gap from the boundary is 17 000 − 10 000 = 7
        // 000, which is not more than 7 000.
        addon.onCurrentTimeChanged(12_500L)
        addon.onCurrentTimeChanged(14_000L)
        addon.onCurrentTimeChanged(15_500L)
        addon.onCurrentTimeChanged(17_000L)
        assertEquals(0, session.adsFinished)
        // At 17 500 the gap is 7 500, which is past the period, so the session is flushed once;
        // the flush shows in adsFinished.
        addon.onCurrentTimeChanged(17_500L)
        assertEquals(1, session.adsFinished)

        // No flushing during an ad break.
        addon.onAdBreakStarted(adBreak)
        // 19 000 is 9 000 ms after the boundary, yet the open break keeps the count at 1.
        addon.onCurrentTimeChanged(19_000L)
        assertEquals(1, session.adsFinished)
        // Ends the add-on's session once the checks are done.
        addon.onSessionKilled()
    }

    @Test
    fun withoutEnforcementTheSessionIsNeverFlushed() {
        // Default configuration: as this test shows, enforcement is off.
        val addon = EventBoundaryAddon(EventBoundaryConfig(), injector)
        addon.onPlayoutResponse(playout)
        addon.onTimedMetaData(boundary("prog-1"))
        awaitDispatch()
        // Time runs to 10 000 ms after a boundary, past the 7 000 ms used above, and still nothing
        // is flushed.
        listOf(1_000L, 2_500L, 4_000L, 5_500L, 7_000L, 8_500L, 10_000L).forEach { addon.onCurrentTimeChanged(it) }
        assertEquals(1, session.events.size)
        assertEquals(0, session.adsFinished)
    }
}
