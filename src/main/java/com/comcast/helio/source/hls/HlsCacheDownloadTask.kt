/*
 * Adapts the bookmark-window downloader to HLS playlists. The constructor passes the media item,
 * the playlist parser, the cache data source factory, the executor, the bookmark time, the
 * pre-bookmark padding and the prefetch duration unchanged to BookmarkDashDownloader, with
 * HlsPlaylist as its manifest type.
 */
package com.comcast.helio.source.hls

import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist
import androidx.media3.exoplayer.offline.SegmentDownloader
import androidx.media3.exoplayer.upstream.ParsingLoadable
import com.comcast.helio.offline.BookmarkDashDownloader
import java.util.concurrent.Executor
import strings.StringDecoder

internal class HlsCacheDownloadTask(
    mediaItem: MediaItem,
    manifestParser: ParsingLoadable.Parser<HlsPlaylist>,
    cacheDataSourceFactory: CacheDataSource.Factory,
    executor: Executor,
    bookmarkMs: Long,
    preBookmarkPaddingMs: Long,
    prefetchCacheDurationMs: Long
) : BookmarkDashDownloader<HlsPlaylist>(
        mediaItem,
        manifestParser,
        cacheDataSourceFactory,
        executor,
        bookmarkMs,
        preBookmarkPaddingMs,
        prefetchCacheDurationMs
) {
    override fun getSegments(
        dataSource: DataSource,
        manifest: HlsPlaylist,
        removing: Boolean
    ): List<SegmentDownloader.Segment> {
        throw NotImplementedError(StringDecoder.decode(15437))
    }
}
