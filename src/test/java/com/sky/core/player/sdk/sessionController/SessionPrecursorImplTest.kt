/*
 * Tests how the SessionController3 from the prefetch container runs a prefetch that stops at ads
 * and is then taken over by a playback session. The precursor is built with AdsMode.STOP_AT_ADS
 * and a scope on an IO dispatcher, and its prefetch listener records state changes into states.
 * The test first loads as a prefetch session, then loads again as the playback session and
 * collects prefetchEvents until the playout arrives. tearDown cancels the scope so that no work is
 * left running.
 */
package com.sky.core.player.sdk.sessionController

import android.content.Context
import com.sky.core.player.addon.common.InternalAddonApi
import com.sky.core.player.sdk.common.AdsMode
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.EntitlementKey
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionParams
import com.sky.core.player.sdk.data.StageConfigState
import com.sky.core.player.sdk.data.UrlSessionItem
import com.sky.core.player.sdk.prefetch.PrefetchEventListener
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.prefetch.PrefetchState2
import com.sky.core.player.sdk.prefetch.prefetchContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import strings.StringDecoder

/**
 * The session precursor as a playback session takes over a prefetch that stopped at ads: the
 * prefetch's stages are replayed to it, and the ads step then runs and sends out the playout with
 * its ad breaks.
 */
@OptIn(InternalAddonApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionPrecursorImplTest {

    private val job = SupervisorJob()
    /**
     * Runs the precursor's work on the IO dispatcher under job; cancelled in tearDown.
     */
    private val scope = CoroutineScope(job + Dispatchers.IO)

    /**
     * The prefetch container bound to job, extended with a configuration, a MIME-type string, a
     * size pair and a Context.
     */
    private val injector: DI = prefetchContainer(job) {
        // The ad manager's bindings.
        bind<PlayerConfiguration2>() with singleton { PlayerConfiguration2(EntitlementKey("provider", AppBrand.Now, "GB")) }
        bind<String>(tag = StringDecoder.decode(19283)) with singleton { "video/mp4" }
        bind<Pair<Int, Int>>(tag = cl.i_2.a(39237)) with singleton { 1920 to 1080 }
        bind<Context>(tag = cl.i_2.a(39248)) with singleton { RuntimeEnvironment.getApplication() }
    }

    /**
     * A VOD item at a local URL with no DRM.
     */
    private val item = UrlSessionItem("http://127.0.0.1:8099/media/title.mpd", PlaybackType.VOD, DrmType.None)

    /**
     * Prefetch states in the order the listener received them.
     */
    private val states = mutableListOf<PrefetchState2>()

    /**
     * Built with STOP_AT_ADS, so the prefetch halts before the ads step.
     */
    private val precursor: SessionController3 = injector.direct.instance<SessionParams, SessionController3>(
        arg = SessionParams(item, StageConfigState(AdsMode.STOP_AT_ADS), PlayerConfiguration(), SessionMetadata(), scope)
    ).apply {
        setPrefetchEventListener(object : PrefetchEventListener {
            override fun onStateChanged(prefetchState: PrefetchState2) {
                states += prefetchState
            }

            override fun onProgress(item: String?, progress: Int) = Unit
        })
    }

    @After
    fun tearDown() {
        scope.cancel()
    }

    @Test
    fun playbackSessionTakesOverAPrefetchThatStoppedAtAds() {
        runBlocking {
            // The prefetch load, with the PRE_FETCH journey context and isPrefetchSession set to
            // true.
            precursor.loadSovPlaybackSession(
                ovpRequestParams = CdnPenaltyState(journeyContext = PlaybackTrigger.PRE_FETCH),
                isPrefetchSession = true,
            )
        }
        // The prefetch holds its playout for the item, and sends nothing out yet.
        assertEquals(listOf<PrefetchState2>(PrefetchState2.Idle), states)
        // canPrefetch accepts this item's URL and rejects a different one.
        assertTrue(precursor.canPrefetch(item))
        assertFalse(precursor.canPrefetch(UrlSessionItem("http://127.0.0.1:8099/media/other.mpd", PlaybackType.VOD)))
        // Nothing is pending while the session is only prefetching.
        assertTrue(precursor.pendingEvents.isEmpty())

        // The playback session gets what the prefetch sent (replayed) and then the ads step's
        // results, up to the playout.
        val sent = runBlocking {
            // A second load with just the item is the playback session taking over.
            precursor.loadSovPlaybackSession(item)
            withTimeout(10_000) {
                // transformWhile emits every event, including the playout, and stops after it;
                // withTimeout fails the test if the playout does not arrive within 10,000 ms.
                precursor.prefetchEvents().transformWhile { emit(it); it !is PrefetchState.PrefetchStatePlayout }.toList()
            }
        }
        // Started is reported once the playback session takes over.
        assertEquals(listOf(PrefetchState2.Idle, PrefetchState2.Started), states)
        val stages = listOf(SessionStage.AddonManagerInitStart, SessionStage.AnalyticsAddonsStarted, SessionStage.MakingPlayoutRequest)
        // The replayed stages come first, then a null code event and FetchingAds from the ads
        // step; the final playout is dropped here and checked below.
        assertEquals(
            stages.map { PrefetchState.PrefetchStateSession(it) } +
                listOf(PrefetchState.PrefetchStateCode(null), PrefetchState.PrefetchStateSession(SessionStage.FetchingAds)),
            sent.dropLast(1)
        )
        // The pending events hold exactly the stages the prefetch reached before it stopped.
        assertEquals(stages, precursor.pendingEvents.toList())
        val playout = sent.last() as PrefetchState.PrefetchStatePlayout
        assertEquals("http://127.0.0.1:8099/media/title.mpd", playout.playoutResponse.session.streamUrl)
        // No ad breaks came back for this item, so the playout's holder is empty.
        assertTrue(playout.adBreakDataHolder.isEmpty())
    }
}
