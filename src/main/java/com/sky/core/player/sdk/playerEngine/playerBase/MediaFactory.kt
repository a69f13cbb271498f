/*
 * Builds manifest sources for a playout response, choosing the source class by the response's
 * transport and, for downloaded content, by its playback type. createSourceFromResponse records
 * the response and queues its extra endpoints. takeNextSource then builds sources for those
 * endpoints one at a time from the recorded response, so it must follow a createSourceFromResponse
 * call. downloadCache backs downloaded playback, while prefetchCache backs createPrefetchSource,
 * which leaves the recorded response and the queue untouched.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.common.StreamKey
import androidx.media3.datasource.cache.CacheDataSource
import com.comcast.helio.api.player.PlayerComponents
import com.comcast.helio.source.dash.CachedDashMediaSourceFactory
import com.comcast.helio.source.dash.DashCachedBuildStrategy
import com.comcast.helio.source.dash.DashManifestRequest
import com.comcast.helio.source.hls.HlsAdBreakSource
import com.comcast.helio.source.hls.HlsDownloadAction
import com.comcast.helio.source.hls.HlsPlaylistDownloader
import com.comcast.helio.source.progressive.ManifestCacheKey
import com.comcast.helio.source.smoothstreaming.SmoothStreamingCacheKey
import com.comcast.helio.source.smoothstreaming.SmoothStreamingSourceFactory
import com.comcast.helio.source.smoothstreaming.SsDownloadHelper
import com.sky.core.player.sdk.common.ovp.PlaybackType
import app.download.DownloadRequest
import app.download.PlaybackConfig
import app.download.PlayoutResponse
import app.stream.ManifestSource
import strings.StringDecoder

internal class MediaFactory(
    private val downloadCache: CacheDataSource.Factory,
    private val prefetchCache: CacheDataSource.Factory,
) {

    /**
     * Last response given to createSourceFromResponse; buildSource reads its playback type and
     * transport for every source, including the variants built by takeNextSource.
     */
    private var currentResponse: PlayoutResponse? = null

    /**
     * Holds endpoints after the first, in ascending priority order. takeNextSource consumes
     * them from the front.
     */
    private val pendingVariants = mutableListOf<PlaybackConfig.Endpoint>()

    /**
     * Download responses get cache-backed factories with stream keys parsed from the offline data;
     * every other response gets a plain source chosen by transport alone. An unmatched transport
     * throws IllegalArgumentException.
     */
    private fun buildSource(playerComponentFactory: PlayerComponents, streamUrl: String): ManifestSource {
        val playbackType = currentResponse?.playbackType
        // Decoded prefix for the IllegalArgumentException messages below, followed by the
        // response's text.
        val key = StringDecoder.decode(3511)
        val hlsKey = StringDecoder.decode(3512)
        val msSsKey = StringDecoder.decode(3513)
        val dashKey = StringDecoder.decode(3514)

        when (playbackType) {
            PlaybackType.Download -> {
                val downloadRequest = currentResponse as DownloadRequest
                val customDataMap = downloadRequest.offlineData
                val streamKeysKey = StringDecoder.decode(3516)
                val trackDelim = StringDecoder.decode(3517)
                val fieldDelim = StringDecoder.decode(3518)
                // Each track entry holds the period, group and stream index of a downloaded stream
                val streamKeys = customDataMap?.get(streamKeysKey)?.split(trackDelim)
                    ?.map { track ->
                        val fields = track.split(fieldDelim)
                        // Each entry needs at least three integer fields: a missing field throws
                        // IndexOutOfBoundsException and a non-integer one throws
                        // NumberFormatException. With no offline data or no stream-key entry, the
                        // key list is empty.
                        StreamKey(fields[0].toInt(), fields[1].toInt(), fields[2].toInt())
                    }
                    ?.toList()
                    ?: emptyList()

                // All three branches read from downloadCache with the same keys;
                // SmoothStreamingSourceFactory receives its own mutable copy of the list.
                return when (downloadRequest.asset?.format?.transport) {
                    hlsKey -> HlsPlaylistDownloader(
                        playerComponentFactory,
                        downloadCache,
                        streamKeys,
                        streamUrl,
                    )
                    msSsKey -> SmoothStreamingSourceFactory(
                        playerComponentFactory,
                        downloadCache,
                        streamKeys.toMutableList(),
                        streamUrl,
                    )
                    dashKey -> CachedDashMediaSourceFactory(
                        playerComponentFactory,
                        downloadCache,
                        streamKeys,
                        streamUrl,
                    )
                    else -> throw IllegalArgumentException("$key$downloadRequest")
                }
            }
            else -> {}
        }

        // Reached for any non-download playback type, including null when no response has been
        // recorded.
        return when (currentResponse?.asset?.format?.transport) {
            hlsKey -> HlsAdBreakSource(streamUrl)
            msSsKey -> SmoothStreamingCacheKey(streamUrl)
            StringDecoder.decode(3519),
            StringDecoder.decode(3520) -> ManifestCacheKey(streamUrl)
            dashKey -> DashManifestRequest(streamUrl)
            else -> throw IllegalArgumentException("$key$currentResponse")
        }
    }

    fun createSourceFromResponse(
        playerComponentFactory: PlayerComponents,
        response: PlayoutResponse,
        urlTransformer: (manifestUrl: String, fallbackUrl: String?) -> String = { manifestUrl, _ -> manifestUrl },
    ): ManifestSource {
        currentResponse = response
        // The first endpoint's URL is offered to urlTransformer as the fallback; it is null when
        // there are no endpoints.
        val fallbackUrl = response.asset?.endpoints?.firstOrNull()?.url
        // Endpoints after the first, sorted by ascending priority; the sort is stable, so equal
        // priorities keep response order. Example: endpoints A(5), B(2), C(9) give fallback A and
        // a queue of B then C.
        val variants = response.asset?.endpoints?.drop(1)?.sortedWith(compareBy { it.priority })
        // A response without an endpoint list leaves no variants queued.
        pendingVariants.clear()
        if (variants != null) {
            pendingVariants.addAll(variants)
        }
        // The default transformer ignores the fallback and returns the session's stream URL
        // unchanged.
        val effectiveUrl = urlTransformer(response.session.streamUrl, fallbackUrl)
        return buildSource(playerComponentFactory, effectiveUrl)
    }

    /**
     * Builds a prefetch source with prefetchCache and no stream keys; it neither records the
     * response nor changes the variant queue, and an unmatched transport throws
     * IllegalArgumentException.
     */
    fun createPrefetchSource(
        playerComponentFactory: PlayerComponents,
        response: PlayoutResponse,
        streamUrl: String,
    ): ManifestSource {
        return when (response.asset?.format?.transport) {
            StringDecoder.decode(3529) -> HlsDownloadAction(
                playerComponentFactory,
                prefetchCache,
                emptyList(),
                streamUrl,
            )
            StringDecoder.decode(3527) -> DashCachedBuildStrategy(
                playerComponentFactory,
                prefetchCache,
                emptyList(),
                streamUrl,
            )
            StringDecoder.decode(3528) -> SsDownloadHelper(
                playerComponentFactory,
                prefetchCache,
                emptyList(),
                streamUrl,
            )
            else -> throw IllegalArgumentException(StringDecoder.decode(3530) + response)
        }
    }

    /**
     * Returns a copy, so callers cannot alter the queue.
     */
    fun getPendingVariants(): List<PlaybackConfig.Endpoint> = pendingVariants.toList()

    /**
     * Pops the front endpoint and builds its source against the recorded response; with the
     * example queue B, C it returns B, then C, then null.
     */
    fun takeNextSource(playerComponentFactory: PlayerComponents): Pair<PlaybackConfig.Endpoint, ManifestSource>? {
        if (pendingVariants.isNotEmpty()) {
            val endpoint = pendingVariants.removeAt(0)
            val source = buildSource(playerComponentFactory, endpoint.url)
            return endpoint to source
        }
        return null
    }

    fun hasPendingVariants(): Boolean = pendingVariants.isNotEmpty()
}
