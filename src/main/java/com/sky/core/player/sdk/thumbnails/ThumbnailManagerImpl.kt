/*
 * Serves thumbnail images for a playback position by cutting tiles out of sprite sheets described
 * by ThumbnailSheet events. Events arrive through onThumbnailData and are filtered and reduced to
 * one size group by getThumbnailEvents, whose result is memoized until the next event. loadBitmap
 * finds the sheet for a position and makes sure its bitmap is in the shared LruCache, then crops
 * the tile. The bitmap is decoded from the download cache when offline, or else fetched over
 * OkHttp through a single in-flight request slot. prepare can pre-fetch every sheet first, and
 * release cancels pending work and clears the caches.
 */
package com.sky.core.player.sdk.thumbnails

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import androidx.media3.common.util.Util
import androidx.media3.datasource.cache.Cache
import androidx.media3.exoplayer.dash.manifest.BaseUrl
import com.comcast.helio.subscription.ThumbnailSheet
import com.google.common.collect.ImmutableList
import com.sky.core.player.sdk.cvLogger.CvLogger
import kotlinx.coroutines.CompletableDeferred
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import cl.i_2
import java.io.IOException
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

internal class ThumbnailManagerImpl(
    private val configuration: ThumbnailConfiguration,
    private val isDownload: Boolean,
    private val okHttpClient: OkHttpClient,
    private val downloadCache: Cache?,
    private val bitmapCache: LruCache<String, Bitmap>
) : ThumbnailProvider {
    companion object {
        // Assigned by the string decoder when the class is loaded.
        @JvmField
        val TAG: String? = null

        init {
            i_2.a(ThumbnailManagerImpl::class.java, 1121)
        }
    }

    /**
     * Memoized result of getThumbnailEvents; null means it must be recomputed, which
     * onThumbnailData forces on every accepted event.
     */
    private var cachedSegments: List<ThumbnailSheet>? = null

    /**
     * The one outstanding sheet download and the deferred its callback completes;
     * fetchSegmentSheet replaces it, cancelling the previous pair.
     */
    @Volatile
    private var sheetRequest: Pair<Call, CompletableDeferred<Boolean>>? = null

    /**
     * Non-null only while prepare is warming the cache, so that loadBitmap waits for the warm-up
     * instead of starting its own request.
     */
    @Volatile
    private var warmCacheJob: CompletableDeferred<Unit>? = null

    @VisibleForTesting
    val thumbnailDataEvents = mutableListOf<ThumbnailSheet>()
    /**
     * Position of the most recent loadBitmap call, used to discard results for positions that a
     * newer call has overtaken.
     */
    private val latestPosition = AtomicLong(0)

    /**
     * Lets only one download-cache decode run at a time; a caller that loses the race skips
     * decoding and reads whatever the bitmap cache holds.
     */
    private var decodingInProgress = AtomicBoolean(false)

    /**
     * Closes and then deletes the OkHttp disk cache, if the client has one; an IOException is only
     * logged as a warning, so release still finishes.
     */
    private fun closeHttpCache() {
        try {
            okHttpClient.cache?.close()
            okHttpClient.cache?.delete()
        } catch (e: IOException) {
            CvLogger.warn(i_2.a(14184), e) { i_2.a(6831) }
        }
    }

    /**
     * Picks the group with the largest key when a custom size is set or quality is Highest, and
     * the smallest for Lowest; no groups yields an empty list.
     */
    private fun selectSegmentGroup(
        segments: List<ThumbnailSheet>,
        configuration: ThumbnailConfiguration
    ): List<ThumbnailSheet> {
        val groupedSegments = groupByHeight(segments)
        val requestedSegmentGroup = if (configuration.customThumbnailSize != null) {
            groupedSegments.maxByOrNull { group -> group.key }
        } else when (configuration.quality) {
            ThumbnailConfiguration.Quality.Highest -> groupedSegments.maxByOrNull { group -> group.key }
            ThumbnailConfiguration.Quality.Lowest -> groupedSegments.minByOrNull { group -> group.key }
        }

        return requestedSegmentGroup?.value ?: emptyList()
    }

    /**
     * Uses the first base URL of the representation, falling back to a fixed string when the list
     * is null or empty.
     */
    private fun resolveBaseUrl(baseUrls: ImmutableList<BaseUrl>?): String {
        baseUrls?.firstOrNull()?.url?.let {
            return it
        }
        return i_2.a(14185)
    }

    /**
     * Lists the URL of every sheet from firstSegmentNum up to the segment count for the duration;
     * LinkedHashSet drops repeated URLs and keeps first-seen order for warming.
     */
    private fun collectSegmentUrls(durationMs: Long): Set<String> =
        LinkedHashSet<String>().apply {
            getThumbnailEvents().forEach { event ->
                val r = event.thumbnailRepresentation
                val startIndex = r.firstSegmentNum
                val endIndex = startIndex + r.getSegmentCount(Util.msToUs(durationMs))

                (startIndex until endIndex).forEach { index ->
                    val thumbnail = r.getSegmentUrl(index)!!

                    val thumbnailUrl = thumbnail.resolveUri(resolveBaseUrl(r.baseUrls)).toString()
                    add(thumbnailUrl)
                }
            }
        }

    // The latest sheet that starts at or before the position.
    private fun findSegmentAt(positionMs: Long): ThumbnailSheet? = getThumbnailEvents().reversed().firstOrNull {
        it.thumbnailRepresentation.presentationTimeOffsetUs <= Util.msToUs(positionMs)
    }

    /**
     * Keys are tileWidth values, and selectSegmentGroup compares those keys to choose the group.
     */
    private fun groupByHeight(segments: List<ThumbnailSheet>?): Map<Int, List<ThumbnailSheet>> = segments?.groupBy {
        it.tileWidth
    } ?: emptyMap()

    /**
     * Each fetch is awaited before the next begins, because fetchSegmentSheet cancels any request
     * still in flight.
     */
    private suspend fun warmCacheLocked(durationMs: Long) {
        collectSegmentUrls(durationMs).forEach {
            fetchSegmentSheet(it).await()
        }
    }

    /**
     * When a custom size is set, both tile dimensions must fall inside the inclusive min and max
     * bounds; without one, every sheet passes.
     */
    private fun isWithinBounds(segment: ThumbnailSheet, configuration: ThumbnailConfiguration): Boolean {
        if (configuration.customThumbnailSize != null) {
            return (segment.tileWidth >= configuration.customThumbnailSize.minWidth &&
                segment.tileHeight >= configuration.customThumbnailSize.minHeight &&
                segment.tileWidth <= configuration.customThumbnailSize.maxWidth &&
                segment.tileHeight <= configuration.customThumbnailSize.maxHeight
            )
        } else {
            return true
        }
    }

    /**
     * Cancelling the deferreds makes any loadBitmap still awaiting them end with a
     * CancellationException.
     */
    override fun release() {
        sheetRequest?.let {
            it.first.cancel()
            it.second.cancel()
        }
        warmCacheJob?.cancel()
        synchronized(bitmapCache) {
            bitmapCache.evictAll()
            closeHttpCache()
        }
    }

    override fun onThumbnailData(thumbnailDataEvent: ThumbnailSheet) {
        // If isDownload is true, we must make sure this specific representation has a valid download.
        if (isDownload) {
            val representation = thumbnailDataEvent.thumbnailRepresentation
            val sheetUrl = representation.getSegmentUrl(representation.firstSegmentNum)!!
            val downloadUrl = sheetUrl.resolveUri(resolveBaseUrl(representation.baseUrls)).toString()
            if (downloadCache?.keys?.firstOrNull {
                it.contains(downloadUrl)
            } == null) {
                return
            }
        }
        thumbnailDataEvents.add(thumbnailDataEvent)
        // Forces getThumbnailEvents to rebuild its filtered list so that the new event is
        // included.
        cachedSegments = null
    }

    override suspend fun prepare(durationMs: Long) {
        if (!isDownload && configuration.warmCache) {
            // Set before warming starts so that concurrent loadBitmap calls await it; the finally
            // block completes and clears it even if warming fails or is cancelled.
            warmCacheJob = CompletableDeferred()
            try {
                warmCacheLocked(durationMs)
            } finally {
                warmCacheJob?.complete(Unit)
                warmCacheJob = null
            }
        }
    }

    /**
     * Synchronized on this, the same lock fetchSegmentSheet uses, so the memoized list is read and
     * written by one thread at a time.
     */
    @Synchronized
    override fun getThumbnailEvents() = cachedSegments ?: thumbnailDataEvents.filter {
        isWithinBounds(it, configuration)
    }.let {
        selectSegmentGroup(it, configuration)
    }.also {
        cachedSegments = it
    }

    @WorkerThread
    override suspend fun loadBitmap(positionMs: Long, durationMs: Long): Bitmap? {
        // Recorded first so that the check near the end can detect a newer call that began while
        // this one was waiting.
        latestPosition.set(positionMs)
        val segment = findSegmentAt(positionMs) ?: return null
        val r = segment.thumbnailRepresentation
        // The offset is in microseconds, relative to the sheet's presentation time offset, and
        // getSegmentNum maps it to a sheet index.
        val offsetMs = Util.msToUs(positionMs) - r.presentationTimeOffsetUs
        val startIndex = r.getSegmentNum(offsetMs, Util.msToUs(durationMs))
        val url = r.getSegmentUrl(startIndex)!!.resolveUri(resolveBaseUrl(r.baseUrls)).toString()

        // For a 5x5 sheet lasting 50,000 ms that starts at 0, each tile covers 2,000 ms; position
        // 13,000 ms gives tile 6, row 1, column 1, so the crop starts one tile right and one tile
        // down.
        fun cropBitmap(bmp: Bitmap): Bitmap? {
            val sheetOffsetMs = Util.usToMs(r.getTimeUs(startIndex) + r.presentationTimeOffsetUs)

            val trickDurationMs = Util.usToMs(r.getDurationUs(startIndex, Util.msToUs(durationMs))) / (segment.horizontalTiles.times(segment.verticalTiles))
            val tileIndex = (positionMs - sheetOffsetMs) / trickDurationMs
            val row = (tileIndex / segment.horizontalTiles).toInt()
            val col = (tileIndex - segment.horizontalTiles * row).toInt()

            return try {
                Bitmap.createBitmap(bmp, col * segment.tileWidth, row * segment.tileHeight, segment.tileWidth, segment.tileHeight)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        // A cache hit skips all loading; on a miss the bitmap may still be absent afterwards if
        // decoding or downloading failed, and the result is then null.
        if (bitmapCache.get(url) == null) {
            if (isDownload) {
                downloadCache?.keys?.firstOrNull {
                    it.contains(url)
                }?.let {
                    // Set back to false right after decoding and again in finally, so a throwing
                    // decode does not block later decodes.
                    if (decodingInProgress.compareAndSet(false, true)) {
                        try {
                            val thumbnailBitmap =
                                BitmapFactory.decodeFile(downloadCache.startReadWriteNonBlocking(it, 0, -1)?.file?.path)
                            decodingInProgress.set(false)
                            synchronized(bitmapCache) {
                                bitmapCache.put(url, thumbnailBitmap)
                            }
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        } finally {
                            decodingInProgress.set(false)
                        }
                    }
                }
            } else {
                if (warmCacheJob != null) {
                    warmCacheJob?.await()
                } else {
                    // A null URL becomes the string "null", which never matches, so a new fetch is
                    // started.
                    val existingRequestUrl = sheetRequest?.first?.request()?.url

                    if (existingRequestUrl.toString() == url) {
                        // Joins the request that is already in flight for this same sheet instead
                        // of cancelling it with a duplicate fetch.
                        sheetRequest?.second?.await()
                    } else {
                        fetchSegmentSheet(url).await()
                    }
                }
            }
        }
        synchronized(bitmapCache) {
            // A newer position was requested while this call waited, so its result is dropped with
            // a CancellationException instead of showing an outdated tile.
            if (latestPosition.get() != positionMs) {
                throw CancellationException(i_2.a(14193) + positionMs + i_2.a(14194) + latestPosition.get())
            }

            return bitmapCache.get(url)?.let { bmp ->
                cropBitmap(bmp)
            }
        }
    }

    @VisibleForTesting
    @Synchronized
    fun fetchSegmentSheet(segmentSheetUrl: String) = sheetRequest?.let {
        it.first.cancel()
        it.second.cancel()
    }.let {
        val call = okHttpClient.newCall(
            Request.Builder().url(segmentSheetUrl).build()
        )
        CompletableDeferred<Boolean>().also {
            sheetRequest = call to it
            call.enqueue(
                SheetDownloadCallback(it, this, segmentSheetUrl)
            )
        }
    }

    /**
     * Completes the deferred on every path, so that awaiting callers always resume: false on
     * network failure, a bad response or a decode failure.
     */
    class SheetDownloadCallback(
        private val deferred: CompletableDeferred<Boolean>,
        private val manager: ThumbnailManagerImpl,
        private val segmentSheetUrl: String
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            CvLogger.error(i_2.a(6944), e) { i_2.a(31788) }
            deferred.complete(false)
        }

        override fun onResponse(
            call: Call,
            response: Response
        ) {
            var result = false
            try {
                response.use {
                    if (it.isSuccessful) {
                        // If the named header parses as an integer, the body must have exactly
                        // that many bytes or the sheet is discarded; a non-numeric value throws
                        // and is caught below as a failure.
                        it.header(
                            name = i_2.a(6947)
                        )?.toInt().let { expectedLength ->
                            val bitmap = it.body!!.byteStream().use { stream ->
                                val byteArr = stream.readBytes()
                                if (expectedLength == null || byteArr.size == expectedLength) {
                                    BitmapFactory.decodeByteArray(byteArr, 0, byteArr.size)
                                } else {
                                    null
                                }
                            }
                            if (bitmap != null) {
                                // Locks the manager's bitmap cache, as loadBitmap and release do,
                                // before storing the sheet.
                                synchronized(manager.bitmapCache) {
                                    manager.bitmapCache.put(segmentSheetUrl, bitmap)
                                    result = true
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                CvLogger.error(i_2.a(6948), e) { i_2.a(31636) }
            } finally {
                // Runs even after an exception, so callers awaiting the download are never left
                // suspended.
                deferred.complete(result)
            }
        }
    }
}
