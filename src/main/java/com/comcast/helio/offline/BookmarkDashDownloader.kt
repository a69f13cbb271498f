package com.comcast.helio.offline

import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.dash.manifest.RangedUri
import androidx.media3.exoplayer.offline.Downloader
import androidx.media3.exoplayer.offline.FilterableManifest
import androidx.media3.exoplayer.offline.SegmentDownloader
import androidx.media3.exoplayer.upstream.ParsingLoadable
import java.util.LinkedHashSet
import java.util.concurrent.Executor

/**
 * Base segment downloader that works relative to a bookmark position.
 * Derived classes add the manifest specific parts.
 */
@Suppress("PropertyName", "UnnecessaryVariable")
abstract class BookmarkDashDownloader<T : FilterableManifest<T>>(
    mediaItem: MediaItem,
    manifestParser: ParsingLoadable.Parser<T>,
    cacheDataSourceFactory: CacheDataSource.Factory,
    executor: Executor,
    private val bookmarkMs: Long = 0,
    private val preBookmarkPaddingMs: Long,
    private val prefetchCacheDurationMs: Long) : SegmentDownloader<T>(
    mediaItem,
    manifestParser,
    cacheDataSourceFactory,
    executor,
    20000L) {

    /**
     * Returns the bookmark plus the prefetch duration.
     * @return duration in us
     */
    fun getDownloadDurationUs(): Long {
        return Util.msToUs(bookmarkMs) + Util.msToUs(prefetchCacheDurationMs)
    }

    /**
     * Returns the time in us to start our initial seek to: the bookmark minus the padding,
     * not below zero
     * @return time in us
     */
    fun getSeekStartUs(): Long {
        // Clamped at zero: a padding longer than the bookmark gives a start of 0 rather than a
        // negative time.
        return Math.max(0L, Util.msToUs(bookmarkMs) - Util.msToUs(preBookmarkPaddingMs))
    }

    /**
     * Represents a range from cacheStartUs to cacheEndUs.
     * We want to keep any segments within that range and discard those that do
     * not fall into it.
     */
    private fun isWithinCacheRange(
        cacheStartUs: Long,
        cacheEndUs: Long,
        segmentStartTimeUs: Long) : Boolean {
        // Both ends must be non-negative and the end strictly after the start; equal ends throw
        // IllegalArgumentException instead of returning false.
        if (cacheStartUs < 0 || cacheEndUs < 0) {
            throw IllegalArgumentException(cl.i_2.a(22702))
        } else if (cacheEndUs <= cacheStartUs) {
            throw IllegalArgumentException(cl.i_2.a(22701))
        }

        // Both bounds are inclusive, so a segment starting exactly at cacheEndUs is kept. Only the
        // start is checked, so a segment that begins inside the range and ends past it is still
        // kept.
        return cacheStartUs <= segmentStartTimeUs && segmentStartTimeUs <= cacheEndUs
    }

    protected fun addSegment(
        startTimeUs: Long,
        baseUrl: String,
        rangedUri: RangedUri,
        out: LinkedHashSet<SegmentDownloader.Segment>) {
        val dataSpec = DataSpec(
            rangedUri.resolveUri(baseUrl),
            rangedUri.start,
            rangedUri.length)

        // A LinkedHashSet keeps segments in the order they were added.
        out.add(
            SegmentDownloader.Segment(
                startTimeUs,
                dataSpec))
    }

    // adds the segment if it starts within the cache range, returns whether or not
    // we added it
    protected fun addSegmentIfCached(
        segmentStartTimeUs: Long,
        baseUrl: String,
        rangedUri: RangedUri,
        out: LinkedHashSet<SegmentDownloader.Segment>,
        cacheStartUs : Long,
        cacheEndUs : Long) : Boolean {
        // IllegalArgumentException from an invalid range propagates to the caller rather than
        // counting as not added.
        if (isWithinCacheRange(cacheStartUs, cacheEndUs, segmentStartTimeUs)) {
            addSegment(segmentStartTimeUs, baseUrl, rangedUri, out)
            return true
        }

        return false
    }

    // Runs the superclass download with the given progress listener
    fun downloadWithListener(
        downloaderProgressListener: Downloader.ProgressListener)
    {
        download(downloaderProgressListener)
    }

    fun clearDownloadedData() : Unit {
        remove()
    }
}
