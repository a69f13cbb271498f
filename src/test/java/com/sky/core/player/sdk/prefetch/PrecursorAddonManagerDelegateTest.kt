/*
 * Checks the prefetch session's add-on callbacks against two recorders: observer collects what the
 * prefetcher hears at once, and RecordingCallbacks collects what a playing session receives. Each
 * test feeds the delegate callbacks while no session is attached, then attaches one with
 * setAddonManagerDelegate, then calls flushPendingActions. The order matters, because attaching
 * alone replays nothing. The injector supplies the queue in which the delegate keeps its pending
 * outcomes.
 */
package com.sky.core.player.sdk.prefetch

import ads3.AdBreaks
import ads3.ManifestSource
import app.errors.StatusException
import app.playback.ObstructionSet
import app.playback.ProgrammeEvent
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonSessionState
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.provider
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The add-on callbacks of a prefetch session: while the session is only prefetched, what the
 * add-ons report is kept and replayed in order once a playing session takes the prefetch over;
 * the prefetcher hears of request failures and SSAI releases at once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrecursorAddonManagerDelegateTest {

    /**
     * Prefetcher notifications in call order; request failures record only their status code, so
     * assertions compare codes rather than exception instances.
     */
    private val observed = mutableListOf<String>()
    private val observer = object : PrecursorAddonManagerDelegate.PrecursorListener {
        override fun onPrefetchReady() { observed += "ready" }
        override fun onAdBreakRequestFailed(adBreakRequestError: StatusException) { observed += "failed:" + adBreakRequestError.statusCode }
        override fun onSSAISessionReleased() { observed += "released" }
    }

    // The queue binding as the prefetch module gives it: a new concurrent queue for each lookup.
    private val injector = DI {
        bind<Queue<PrefetchOutcome>>() with provider { ConcurrentLinkedQueue<PrefetchOutcome>() }
    }

    /**
     * Turns each AddonCallbacks call into a short tag holding just the arguments the tests assert
     * on; getAdsSession returns a fresh empty ObstructionSet and is not recorded.
     */
    private class RecordingCallbacks : AddonCallbacks {
        val calls = mutableListOf<String>()
        override fun onEventData(eventData: ProgrammeEvent, containsMandatoryPinEvents: Boolean) { calls += "event" }
        override fun onAdBreak(adBreakDataHolder: AdBreaks, adBreakSource: ManifestSource) { calls += "adBreak:$adBreakSource" }
        override fun onPlayoutError(code: String, message: String) { calls += "playoutError:$code" }
        override fun onPlaybackError(code: String, message: String) { calls += "playbackError:$code:$message" }
        override fun onSSAISessionReleased() { calls += "released" }
        override fun onAdsFinished() { calls += "adsFinished" }
        override fun onError(error: Throwable) { calls += "error:" + error.message }
        override fun onAdBreakRequestError(adBreakRequestError: StatusException) { calls += "requestError:" + adBreakRequestError.statusCode }
        override fun onVideoAdsConfiguration(videoAdsConfigurationResponse: VideoAdsConfigurationResponse) { calls += "config" }
        /**
         * simpleName makes AddonSessionState.Ready record as "action:Ready".
         */
        override fun performAddonAction(addonManagerAction: AddonSessionState) { calls += "action:" + addonManagerAction.javaClass.simpleName }
        override fun getAdsSession(): ObstructionSet = ObstructionSet()
    }

    @Test
    fun whatTheAddonsReportWhilePrefetchingIsReplayedInOrder() {
        val delegate = PrecursorAddonManagerDelegate(observer, injector)
        val breaks = AdBreaks.createEmpty()

        delegate.onAdBreak(breaks, ManifestSource.MEDIA_TAILOR_TRACKING)
        delegate.performAddonAction(AddonSessionState.Ready)
        delegate.onPlaybackError("E-1", "no manifest")
        // The 503 must reach the observer at once as "failed:503" and also be kept for the
        // session, where it shows as "requestError:503".
        delegate.onAdBreakRequestError(StatusException("ads down", 503))
        delegate.onError(IllegalStateException("late"))
        // adsFinished is missing from the replayed list below, so it is not kept while
        // prefetching.
        delegate.onAdsFinished()
        // Reaches the observer as "released" but is not replayed to the session.
        delegate.onSSAISessionReleased()

        // The ad break holder is the very instance passed to onAdBreak.
        assertSame(breaks, delegate.adBreakDataHolder)
        // Only the request failure and the SSAI release reach the observer; the ad break, the
        // action and both errors do not.
        assertEquals(listOf("failed:503", "released"), observed)

        val session = RecordingCallbacks()
        delegate.setAddonManagerDelegate(session)
        // Attaching a session delivers nothing by itself; replay waits for flushPendingActions.
        assertEquals(emptyList<String>(), session.calls)
        // Replays the five kept calls in the order they arrived.
        delegate.flushPendingActions()

        assertEquals(
            listOf("adBreak:MEDIA_TAILOR_TRACKING", "action:Ready", "playbackError:E-1:no manifest", "requestError:503", "error:late"),
            session.calls
        )

        // Once taken over, calls go straight through and nothing is replayed twice.
        delegate.onAdsFinished()
        // The queue was drained by the first flush, so this adds nothing: five replayed calls plus
        // one direct call make six.
        delegate.flushPendingActions()
        assertEquals("adsFinished", session.calls.last())
        assertEquals(6, session.calls.size)
    }

    @Test
    fun droppingTheTakeOverDiscardsWhatWasKept() {
        val delegate = PrecursorAddonManagerDelegate(observer, injector)
        delegate.onPlaybackError("E-2", "gone")
        // Detaching with null discards the kept playback error, so the later attach and flush
        // deliver nothing.
        delegate.setAddonManagerDelegate(null)

        val session = RecordingCallbacks()
        delegate.setAddonManagerDelegate(session)
        delegate.flushPendingActions()

        assertEquals(emptyList<String>(), session.calls)
    }

    @Test(expected = IllegalStateException::class)
    fun theAdsSessionNeedsAPlayingSession() {
        // With no session attached, getAdsSession throws IllegalStateException instead of
        // returning an empty set.
        PrecursorAddonManagerDelegate(observer, injector).getAdsSession()
    }
}
