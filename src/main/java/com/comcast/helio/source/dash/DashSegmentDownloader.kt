/*
 * Works out which DASH segments a bookmark-based download fetches or removes. getSegments walks
 * every period and adaptation set. For each representation it obtains a segment index, taken from
 * the manifest or loaded from the media through RepresentationExtractorLoader. It then offers each
 * segment to the base class's window check, using the seek start and download duration. A
 * representation that contributes any media segment also gets its initialization and index URIs.
 * All results are gathered into one ordered, duplicate-free set.
 */
package com.comcast.helio.source.dash

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.RunnableFutureTask
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.dash.DashSegmentIndex
import androidx.media3.exoplayer.dash.DashUtil
import androidx.media3.exoplayer.dash.DashWrappingSegmentIndex
import androidx.media3.exoplayer.dash.manifest.AdaptationSet
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.exoplayer.dash.manifest.BaseUrl
import androidx.media3.exoplayer.offline.SegmentDownloader
import androidx.media3.exoplayer.offline.DownloadException
import androidx.media3.exoplayer.upstream.ParsingLoadable
import androidx.media3.extractor.ChunkIndex
import com.google.common.collect.ImmutableList
import com.comcast.helio.offline.BookmarkDashDownloader
import strings.StringDecoder
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

class DashSegmentDownloader(
    mediaItem: MediaItem,
    manifestParser: ParsingLoadable.Parser<DashManifest>,
    cacheDataSourceFactory: CacheDataSource.Factory,
    executor: Executor,
    bookmarkMs: Long = 0,
    preBookmarkPaddingMs: Long,
    prefetchCacheDurationMs: Long
) : BookmarkDashDownloader<DashManifest>(
    mediaItem,
    manifestParser,
    cacheDataSourceFactory,
    executor,
    bookmarkMs,
    preBookmarkPaddingMs,
    prefetchCacheDurationMs
) {

    /** Collects the segments of the representations in [adaptationSet] into [out]. */
    @Throws(IOException::class, InterruptedException::class, ExecutionException::class)
    private fun downloadAdaptationSet(
        dataSource: DataSource,
        adaptationSet: AdaptationSet,
        periodStartUs: Long,
        periodDurationUs: Long,
        removing: Boolean,
        out: LinkedHashSet<SegmentDownloader.Segment>
    ) {
        // These bounds come from the base class and are fetched once, then passed to every segment
        // check.
        val start = getSeekStartUs()
        val end = getDownloadDurationUs()
        outer@ for (i in adaptationSet.representations.indices) {
            val representation = adaptationSet.representations[i]

            // DownloadException is an IOException, so a missing index is caught by the handler
            // below just like a failed load.
            val index = try {
                getSegmentIndex(dataSource, adaptationSet.type, representation, removing)
                    ?: throw DownloadException(StringDecoder.decode(26458))
            } catch (e: IOException) {
                // While removing, a representation whose index cannot be obtained is skipped, so
                // the remaining ones can still be cleaned up. Otherwise the error aborts the
                // download.
                if (removing) continue@outer else throw e
            }
            val segmentCount = index.getSegmentCount(periodDurationUs)
            // An unknown count means the index cannot enumerate segments for this period duration.
            // This check sits outside the try, so it throws even while removing.
            if (segmentCount == C.LENGTH_UNSET.toLong())
                throw DownloadException(StringDecoder.decode(26457))
            // The first base URL, or a decoded fallback, is the key passed with every segment of
            // this representation.
            val representationKey = getDescriptorValue(representation.baseUrls)
            val firstSegmentNum = index.firstSegmentNum
            // The range is inclusive. For example, first 3 with count 4 gives segments 3 to 6, and
            // a count of 0 makes the loop run zero times.
            val lastSegmentNum = firstSegmentNum + segmentCount - 1

            var hasDownloaded = false
            for (j in firstSegmentNum..lastSegmentNum) {
                // Segment times are relative to the period. For a period starting at 30 000 ms, a
                // segment at 4 000 000 µs gets a startUs of 34 000 000.
                val startUs = periodStartUs + index.getTimeUs(j)

                // A true result means the base class added this segment for the window, which
                // marks the representation as needed.
                if (addSegmentIfCached(startUs, representationKey, index.getSegmentUrl(j), out, start, end))
                    hasDownloaded = true
            }

            // Initialization and index data are added only for representations with selected
            // media, and they are stamped with the period start.
            if (hasDownloaded) {

                val initializationUri = representation.initializationUri
                if (initializationUri != null) {
                    addSegment(
                        periodStartUs,
                        representationKey,
                        initializationUri,
                        out
                    )
                }

                val indexUri = representation.indexUri
                if (indexUri != null) {
                    addSegment(
                        periodStartUs,
                        representationKey,
                        indexUri,
                        out
                    )
                }
            }
        }
    }

    /**
     * A null or empty base-URL list falls back to a decoded string.
     */
    private fun getDescriptorValue(descriptors: ImmutableList<BaseUrl>?) =
        descriptors?.firstOrNull()?.url ?: StringDecoder.decode(26459)

    /** Returns the segment index of [representation], loading its chunk index when the manifest provides none. */
    @Throws(IOException::class, InterruptedException::class, ExecutionException::class)
    private fun getSegmentIndex(
        dataSource: DataSource,
        trackType: Int,
        representation: Representation,
        removing: Boolean
    ): DashSegmentIndex? {
        // An index the manifest already provides is used directly, so nothing is loaded.
        val indexFromUri = representation.index
        if (indexFromUri != null) {
            return indexFromUri
        }
        // The chunk index is loaded through the base class's execute. A null result turns into a
        // null index, which the caller rejects.
        val segmentBase =
            execute(RepresentationExtractorLoader(dataSource, trackType, representation), removing)
                ?: return null
        // The presentation time offset shifts the loaded chunk times onto the period timeline.
        return DashWrappingSegmentIndex(segmentBase, representation.presentationTimeOffsetUs)
    }

    @Throws(IOException::class, InterruptedException::class, ExecutionException::class)
    override fun getSegments(
        dataSource: DataSource,
        manifest: DashManifest,
        removing: Boolean
    ): List<SegmentDownloader.Segment> {
        // The LinkedHashSet drops duplicate segments and keeps insertion order, which is period
        // order, then adaptation set, then representation.
        return manifest.let { manifest ->
            val set = LinkedHashSet<SegmentDownloader.Segment>()
            val periodCount = manifest.periodCount
            for (i in 0 until periodCount) {
                manifest.getPeriod(i).let { period ->
                    val periodStartUs = Util.msToUs(period.startMs)
                    val periodDurationUs = manifest.getPeriodDurationUs(i)
                    val adaptationSets = period.adaptationSets
                    for (j in adaptationSets.indices) {
                        downloadAdaptationSet(
                            dataSource,
                            adaptationSets[j],
                            periodStartUs,
                            periodDurationUs,
                            removing,
                            set
                        )
                    }
                }
            }
            // A manifest with no periods gives an empty list.
            set.toList()
        }
    }

    /** Loads the chunk index of a representation. */
    inner class RepresentationExtractorLoader(
        private val dataSource: DataSource,
        private val trackType: Int,
        private val representation: Representation
    ) :
        RunnableFutureTask<ChunkIndex, IOException>() {
        /**
         * The last argument selects the first base URL of the representation.
         */
        override fun doWork(): ChunkIndex? {
            return DashUtil.loadChunkIndex(dataSource, trackType, representation, 0)
        }
    }
}
