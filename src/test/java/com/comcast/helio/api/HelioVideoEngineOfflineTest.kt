/*
 * Downloads one audio set of a DASH stream from the local server into a disk cache and closes the
 * server. It then plays the stream through the engine from that cache alone until it ends. The
 * same stream keys choose what DashDownloader stores and what CachedDashMediaSourceFactory plays,
 * so changing one without the other would send playback after segments the cache lacks. The
 * playback data source reads the cache but is given no sink to write to it.
 */
package com.comcast.helio.api

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.StreamKey
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.dash.offline.DashDownloader
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerConfig
import com.comcast.helio.source.dash.CachedDashMediaSourceFactory
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.comcast.helio.runUntil

/**
 * A downloaded DASH stream plays from its cache with the server gone: the SDK's descriptor of a
 * downloaded stream (CachedDashMediaSourceFactory) goes through the engine's build strategies.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HelioVideoEngineOfflineTest {

    @Test
    fun playsADownloadedStreamFromItsCacheOffline() {
        FakeAacDecoder.install()
        val context = RuntimeEnvironment.getApplication()
        val container = FrameLayout(context)
        val overlay = View(context)
        val views = object : PlayerViewProvider {
            override fun getSurfaceView(): View? = null
            override fun getContainer(): ViewGroup = container
            override fun getOverlayView(): View = overlay
        }
        // NoOpCacheEvictor never evicts, so nothing downloaded is dropped before playback. The
        // cache lives in a folder named offline under the app's files dir.
        val cache = SimpleCache(File(context.filesDir, "offline"), NoOpCacheEvictor(), StandaloneDatabaseProvider(context))
        // StreamKey's arguments are period index, group index and stream index, in that order.
        val streamKeys = listOf(StreamKey(0, 1, 0)) // period 0, the second (deu) audio set
        val streams = LocalStreamServer(segments = 2)
        val manifestUrl = streams.dashUrl
        // download blocks this thread until the manifest and the chosen segments are in the cache;
        // the null argument means no progress listener.
        DashDownloader(
            MediaItem.Builder().setUri(manifestUrl).setStreamKeys(streamKeys).build(),
            CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory()),
        ).download(null)
        streams.close() // offline from here on

        // With a null write sink the cache is only read. The upstream HTTP factory is reached only
        // on a cache miss, which fails once the server is closed.
        val playbackCache = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory())
            .setCacheWriteDataSinkFactory(null)
        // Given the player factory, the read-only cache source, the same keys as the download and
        // the URL the cache entries were stored under.
        val downloaded = CachedDashMediaSourceFactory(DefaultPlayerFactory(PlayerConfig()), playbackCache, streamKeys, manifestUrl)
        val engine = HelioVideoEngineBuilder().build(context, downloaded, views)

        engine.resume()
        runUntil { engine.currentPlaybackState == Player.STATE_ENDED }

        assertEquals(Player.STATE_ENDED, engine.currentPlaybackState)
        engine.release()
        // Released after the engine so no reader is left on it; a SimpleCache folder can be held
        // by only one instance at a time.
        cache.release()
    }
}
