/*
 * Adapts the bookmark-based segment downloader to Smooth Streaming by fixing its manifest type to
 * SsManifest and passing every constructor argument unchanged to BookmarkDashDownloader.
 */
package com.comcast.helio.source.smoothstreaming

import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.offline.SegmentDownloader
import androidx.media3.exoplayer.smoothstreaming.manifest.SsManifest
import androidx.media3.exoplayer.upstream.ParsingLoadable
import cl.i_2
import com.comcast.helio.offline.BookmarkDashDownloader
import java.util.concurrent.Executor

/**
 * The Long values bookmarkMs, preBookmarkPaddingMs and prefetchCacheDurationMs are passed by
 * position in the order the superclass takes them, so swapping two of them would still compile.
 */
internal class SmoothStreamingDownloader(mediaItem: MediaItem, manifestParser: ParsingLoadable.Parser<SsManifest>,
                                         cacheDataSourceFactory: CacheDataSource.Factory, executor: Executor,
                                         bookmarkMs: Long, preBookmarkPaddingMs: Long,
                                         prefetchCacheDurationMs: Long)
    : BookmarkDashDownloader<SsManifest>(
    mediaItem,
    manifestParser,
    cacheDataSourceFactory,
    executor,
    bookmarkMs,
    preBookmarkPaddingMs,
    prefetchCacheDurationMs) {

    override fun getSegments(dataSource: DataSource, manifest: SsManifest, removing: Boolean): List<SegmentDownloader.Segment> {
        throw NotImplementedError(i_2.a(4728))
    }
}
