/*
 * Checks PrefetchingComponent against RecordingManager, which stores each prefetch request
 * together with its callback and loads nothing. Each test starts a component, takes the single
 * stored request and calls its callback itself. It then compares what reaches the component's own
 * callback. Stopping the component before those calls shows that later results are dropped.
 */
package com.sky.core.player.sdk.prefetch

import app.download.PlayoutResponse
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.HardwareCapabilities
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A prefetch as the cache module creates it for a playout: started, it hands the playout and its
 * bookmark window to the prefetch manager and passes the results on; stopped, it clears the cache
 * and passes nothing more on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrefetchingComponentTest {

    /**
     * Keeps only the arguments the tests check, plus the callback, so a test can answer the
     * request later.
     */
    private class Request(val playoutResponse: PlayoutResponse, val bookmarkMs: Long, val cacheMs: Long, val callback: (PrefetchResult) -> Unit)

    private class RecordingManager : PrefetchManager {
        val requests = mutableListOf<Request>()
        /**
         * One entry per clearCache call, holding its removeCachedResource flag.
         */
        val clears = mutableListOf<Boolean>()
        override fun prefetch(
            playoutResponse: PlayoutResponse,
            bookmarkMs: Long,
            cacheDurationFromBookmarkMs: Long,
            ssaiStreamUrl: String?,
            prefetchEventListener: PrefetchEventListener?,
            minVideoQualityCap: VideoQualityCap,
            enableAudioTrackFiltering: Boolean,
            capabilities: HardwareCapabilities,
            callback: (PrefetchResult) -> Unit,
        ) {
            requests += Request(playoutResponse, bookmarkMs, cacheDurationFromBookmarkMs, callback)
        }

        override fun clearCache(removeCachedResource: Boolean) {
            clears += removeCachedResource
        }
    }

    /**
     * A proxy whose every HardwareCapabilities method returns null; RecordingManager never reads
     * it.
     */
    private val capabilities = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader, arrayOf(HardwareCapabilities::class.java)
    ) { _, _, _ -> null } as HardwareCapabilities

    /**
     * Nothing fetches this URL, because the manager only records the request.
     */
    private val playout = PlayoutResponse.createFromUrl("http://127.0.0.1:8099/media/title-1.mpd")
    private val manager = RecordingManager()

    private fun component() = PrefetchingComponent(
        playoutResponse = playout,
        bookmarkMs = 60_000L,
        cacheDurationFromBookmarkMs = 10_000L,
        prefetchManager = manager,
        minVideoQualityCap = VideoQualityCap.UnlimitedCap,
        capabilities = capabilities,
        enableAudioTrackFiltering = true,
    )

    @Test
    fun startedPrefetchPassesItsResultsOn() {
        val results = mutableListOf<PrefetchResult>()
        component().start(null) { results += it }

        // single() also asserts that start made exactly one request.
        val request = manager.requests.single()
        assertSame(playout, request.playoutResponse)
        assertEquals(60_000L, request.bookmarkMs)
        assertEquals(10_000L, request.cacheMs)

        val url = PrefetchContentUrl("http://127.0.0.1:8099/media/title-1.mpd")
        val failure = PrefetchResult.Failure(IllegalStateException("segment 3"))
        // Both Loaded and Failure are passed on unchanged and in order.
        request.callback(PrefetchResult.Loaded(url))
        request.callback(failure)
        assertEquals(listOf(PrefetchResult.Loaded(url), failure), results)
    }

    @Test
    fun stoppedPrefetchClearsTheCacheAndPassesNothingOn() {
        val results = mutableListOf<PrefetchResult>()
        val prefetch = component()
        prefetch.start(null) { results += it }
        // Stop asks the manager to clear with removeCachedResource set to true, as the clears list
        // shows.
        prefetch.stop()

        assertEquals(listOf(true), manager.clears)
        // A Success that arrives after stop must not reach results.
        manager.requests.single().callback(PrefetchResult.Success(PrefetchContentUrl("http://127.0.0.1:8099/media/title-1.mpd")))
        assertEquals(emptyList<PrefetchResult>(), results)
    }
}
