/*
 * Builds a DI container from the cache module's bindings, with the prefetch manager overridden by
 * a recorder, and asks its factory for one prefetch controller per argument set. Starting each
 * controller must call that one manager with the arguments the controller was built from.
 * Arguments left out take the defaults that the second request shows. Request and RecordingManager
 * only capture those calls, and the hardware capabilities are a dynamic proxy that has no
 * behaviour.
 */
package com.sky.core.player.sdk.di

import app.download.PlayoutResponse
import com.sky.core.player.sdk.prefetch.PrefetchController
import com.sky.core.player.sdk.prefetch.PrefetchEventListener
import com.sky.core.player.sdk.prefetch.PrefetchManager
import com.sky.core.player.sdk.prefetch.PrefetchResult
import com.sky.core.player.sdk.prefetch.PrefetchingComponentArgs
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.util.HardwareCapabilities
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The cache module makes a prefetch controller for each prefetch's arguments, all over the module's
 * one prefetch manager (here one that records what it is asked, in place of the manager that
 * downloads).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CacheModuleProviderTest {

    /**
     * One captured prefetch call; the SSAI URL, the event listener and the callback are not kept.
     */
    private class Request(
        val playoutResponse: PlayoutResponse, val bookmarkMs: Long, val cacheMs: Long,
        val cap: VideoQualityCap, val audioFiltering: Boolean, val capabilities: HardwareCapabilities,
    )

    private class RecordingManager : PrefetchManager {
        val requests = mutableListOf<Request>()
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
            // Records the call and returns without invoking the callback, so no prefetch ever
            // completes.
            requests += Request(playoutResponse, bookmarkMs, cacheDurationFromBookmarkMs, minVideoQualityCap, enableAudioTrackFiltering, capabilities)
        }

        override fun clearCache(removeCachedResource: Boolean) {}
    }

    /**
     * Every method on this proxy returns null; it is only passed along and compared by identity.
     */
    private val capabilities = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader, arrayOf(HardwareCapabilities::class.java)
    ) { _, _, _ -> null } as HardwareCapabilities

    @Test
    fun `each prefetch gets its own controller over the module's one prefetch manager, with its arguments`() {
        val manager = RecordingManager()
        val di = DI {
            import(CacheModuleProvider.createBinding(RuntimeEnvironment.getApplication()), allowOverride = true)
            // A singleton of the one recorder, so every controller and the direct lookup at the
            // end share it.
            bind<PrefetchManager>(overrides = true) with singleton { manager }
        }
        val first = PrefetchingComponentArgs(
            playoutResponse = PlayoutResponse.createFromUrl("http://127.0.0.1:8099/media/title-1.mpd"),
            bookmarkMs = 60_000L,
            cacheDurationFromBookmarkMs = 15_000L,
            minVideoQualityCap = VideoQualityCap.UnlimitedCap,
            enableAudioTrackFiltering = false,
            capabilities = capabilities,
        )
        // Only the response, the bookmark and the capabilities are set; the rest keep their
        // defaults, which the checks below expect to be 10000 ms of cache and audio filtering on.
        val second = PrefetchingComponentArgs(
            playoutResponse = PlayoutResponse.createFromUrl("http://127.0.0.1:8099/media/title-2.mpd"),
            bookmarkMs = 0L,
            capabilities = capabilities,
        )

        // A factory binding: each call with arguments builds a new controller, which assertNotSame
        // confirms.
        val controllers = di.direct.factory<PrefetchingComponentArgs, PrefetchController>()
        val a = controllers(first)
        val b = controllers(second)
        assertNotSame(a, b)
        // Started in order, so the first recorded request is a's and the second is b's.
        a.start(null) {}
        b.start(null) {}

        val (r1, r2) = manager.requests
        // assertSame: the controller passes the very response object through, not an equal copy.
        assertSame(first.playoutResponse, r1.playoutResponse)
        assertEquals(60_000L, r1.bookmarkMs)
        assertEquals(15_000L, r1.cacheMs)
        assertEquals(VideoQualityCap.UnlimitedCap, r1.cap)
        assertEquals(false, r1.audioFiltering)
        assertSame(capabilities, r1.capabilities)
        assertSame(second.playoutResponse, r2.playoutResponse)
        assertEquals(10_000L, r2.cacheMs)
        assertEquals(true, r2.audioFiltering)
        // The container's own lookup still yields the recorder, which shows that the override took
        // hold.
        assertSame(manager, di.direct.instance<PrefetchManager>())
    }
}
