package com.comcast.helio.source.dash

import androidx.media3.common.MediaItem
import androidx.media3.common.StreamKey
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import com.comcast.helio.LocalStreamServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The prefetch downloader caches only the stretch of a DASH stream around the bookmark: the
 * segments that start from the bookmark less its padding up to the bookmark plus the prefetch
 * duration, with their representation's initialisation.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DashSegmentDownloaderTest {

    private val streams = LocalStreamServer(segments = 3) // segments start at 0, 2.0 and 4.0 s

    @After
    fun stop() = streams.close()

    @Test
    fun cachesTheSegmentsAroundTheBookmark() {
        val context = RuntimeEnvironment.getApplication()
        val cache = SimpleCache(File(context.filesDir, "prefetch"), NoOpCacheEvictor(), StandaloneDatabaseProvider(context))
        val item = MediaItem.Builder()
            .setUri(streams.dashUrl)
            .setStreamKeys(listOf(StreamKey(0, 0, 0))) // the eng audio set
            .build()
        val downloader = DashSegmentDownloader(
            item,
            DashManifestParser(),
            CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(DefaultHttpDataSource.Factory()),
            Runnable::run,
            bookmarkMs = 3_000,
            preBookmarkPaddingMs = 1_500, // from 1.5 s
            prefetchCacheDurationMs = 500, // to 3.5 s
        )

        downloader.download(null)

        assertEquals(
            setOf("/dash/manifest.mpd", "/dash/eng/init.mp4", "/dash/eng/seg-2.m4s"),
            streams.requests.toSet(),
        )
        cache.release()
    }
}
