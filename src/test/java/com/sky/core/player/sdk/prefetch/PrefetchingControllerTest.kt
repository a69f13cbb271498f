package com.sky.core.player.sdk.prefetch

import android.os.Looper
import com.sky.core.player.addon.common.InternalAddonApi
import com.sky.core.player.sdk.common.AdsMode
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionParams
import com.sky.core.player.sdk.data.StageConfigState
import com.sky.core.player.sdk.data.UrlSessionItem
import com.sky.core.player.sdk.sessionController.PrefetchingControllerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.factory
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A prefetch session: its controller loads the item's playout ahead of playback (the session
 * precursor through the OVP session handler) and the registry lists it while it is ready; a new
 * prefetch of the same item or a release cancels it.
 */
@OptIn(InternalAddonApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrefetchingControllerTest {

    private val job = SupervisorJob()
    private val scope = CoroutineScope(job + Dispatchers.IO)

    private val injector: DI = prefetchContainer(job)

    private val registry: PlayoutRegistry by injector.instance()
    private val factory = PrefetchingControllerFactory(injector)

    private fun item(name: String, type: PlaybackType = PlaybackType.VOD): SessionItem =
        UrlSessionItem("http://127.0.0.1:8099/media/$name.mpd", type, DrmType.None)

    private fun prefetch(item: SessionItem): PrefetchingController =
        factory.createPrefetchingController(
            SessionParams(item, StageConfigState(AdsMode.STOP_AT_ADS), PlayerConfiguration(), SessionMetadata(), scope)
        ).apply { start() }

    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @After
    fun tearDown() {
        scope.cancel()
    }

    @Test
    fun preparedPrefetchIsListedUntilReplacedOrReleased() {
        val title = item("title")
        val first = prefetch(title)
        runUntil { registry.playoutFor(title) != null }

        // Loaded and ready: listed under its item, and its session can hand the playout over.
        assertSame(first, registry.playoutFor(title))
        assertEquals(PrefetchState2.Idle, first.item)
        assertTrue(first.getSessionController()!!.canPrefetch(title))

        // A second prefetch of the same item releases the first, which leaves the list; the new one
        // takes its place.
        val second = prefetch(title)
        runUntil { registry.playoutFor(title) === second }
        assertEquals(PrefetchState2.Loading, first.item)
        assertNull(first.getSessionController())
        assertEquals(1, registry.playouts().size)

        // Releasing cancels it: the list is empty.
        second.release()
        assertNull(registry.playoutFor(title))
        assertTrue(registry.playouts().isEmpty())
        assertNull(second.getSessionController())
    }

    @Test
    fun prefetchWhosePlayoutFailsIsNeverListed() {
        val download = item("title", PlaybackType.Download)
        val failed = prefetch(download)
        runUntil { failed.getSessionController() == null }

        // The OVP handler builds no playout from URLs for a download.
        assertTrue((failed.item as PrefetchState2.Error).error is IllegalArgumentException)
        assertNull(registry.playoutFor(download))
    }
}
