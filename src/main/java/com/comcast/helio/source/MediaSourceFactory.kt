package com.comcast.helio.source

import androidx.media3.exoplayer.source.MediaSource
import com.comcast.helio.source.dash.CachedDashMediaSourceFactory
import com.comcast.helio.source.dash.DashAdBreakSource
import com.comcast.helio.source.dash.DashBuildStrategyFactory
import com.comcast.helio.source.dash.DashCachedBuildStrategy
import com.comcast.helio.source.dash.DashManifestMedia
import com.comcast.helio.source.dash.DashManifestRequest
import com.comcast.helio.source.hls.HlsAdBreakSource
import com.comcast.helio.source.hls.HlsBuildStrategyFactory
import com.comcast.helio.source.hls.HlsDownloadAction
import com.comcast.helio.source.hls.HlsPlaylistDownloader
import com.comcast.helio.source.progressive.ManifestCacheKey
import com.comcast.helio.source.progressive.ProgressiveBuildStrategyFactory
import com.comcast.helio.source.smoothstreaming.SmoothStreamingCacheKey
import com.comcast.helio.source.smoothstreaming.SmoothStreamingSourceFactory
import com.comcast.helio.source.smoothstreaming.SsBuildStrategyFactory
import com.comcast.helio.source.smoothstreaming.SsDownloadHelper
import app.stream.ManifestSource
import app.hls.OfflinePlaylist

/**
 * Dispatches each ManifestSource to the build strategy factory for its type. Every source built
 * here reports load events to the one mediaSourceEventListener.
 */
internal class MediaSourceFactory(
    private val mediaSourceEventListener: LoadStateEventLogger,
    private val dashBuildStrategyFactory: DashBuildStrategyFactory,
    private val hlsBuildStrategyFactory: HlsBuildStrategyFactory,
    private val offlineBuildStrategyFactory: app.hls.MediaSourceFactory,
    private val cachedBuildStrategyFactory: app.hls.MediaSourceFactory,
    private val progressiveBuildStrategyFactory: ProgressiveBuildStrategyFactory,
    private val ssBuildStrategyFactory: SsBuildStrategyFactory,
) {

    /**
     * Each creator builds a fresh strategy on every call and returns its MediaSource at once, so
     * nothing is cached between calls.
     */
    private val hlsSourceCreator: (HlsAdBreakSource) -> MediaSource = {
        hlsBuildStrategyFactory.createBuildStrategy(it.resolvedPlaylistUrl, mediaSourceEventListener).getMediaSource()
    }

    private val dashStreamSourceCreator: (DashManifestRequest) -> MediaSource = {
        dashBuildStrategyFactory.createDashUrlSource(it.streamUrl, mediaSourceEventListener).getMediaSource()
    }

    /**
     * Unlike the other DASH creators, this one also forwards the ad break id and the ad.
     */
    private val dashUrlSourceCreator: (DashAdBreakSource) -> MediaSource = {
        dashBuildStrategyFactory.createDashAdMedia(it.originalManifestUrl, mediaSourceEventListener, it.adBreakId, it.ad)
            .getMediaSource()
    }

    private val dashManifestSourceCreator: (DashManifestMedia) -> MediaSource = {
        dashBuildStrategyFactory.createDashManifestSource(it.manifest, mediaSourceEventListener).getMediaSource()
    }

    /**
     * Reached only from createMediaSource, after the source has been cast to OfflinePlaylist.
     */
    private val offlineSourceCreator: (OfflinePlaylist) -> MediaSource = {
        offlineBuildStrategyFactory.createSource(
            it,
            mediaSourceEventListener,
        ).getMediaSource()
    }

    private val cachedSourceCreator: (OfflinePlaylist) -> MediaSource = {
        cachedBuildStrategyFactory.createSource(it, mediaSourceEventListener).getMediaSource()
    }

    private val progressiveSourceCreator: (ManifestCacheKey) -> MediaSource = {
        progressiveBuildStrategyFactory.createProvider(it.cacheKey, mediaSourceEventListener).getMediaSource()
    }

    private val smoothStreamingSourceCreator: (SmoothStreamingCacheKey) -> MediaSource = {
        ssBuildStrategyFactory.createProvider(it.cacheKey, mediaSourceEventListener).getMediaSource()
    }

    /**
     * Creates a MediaSource from an object that implements [ManifestSource].
     * @param media The [ManifestSource] to create a [MediaSource] from.
     * @return the constructed [MediaSource].
     * @throws IllegalArgumentException if the [media] is unknown.
     */
    fun createMediaSource(media: ManifestSource): MediaSource {
        // Branches are tested in order and the first match wins, so a source matching two types
        // goes to the earlier branch. The last two branches cast after the type check, and the
        // cast throws ClassCastException for a listed type that is not also an OfflinePlaylist.
        // All six listed types extend OfflinePlaylist, so the casts always hold. Any other
        // ManifestSource gets IllegalArgumentException.
        return when (media) {
            is HlsAdBreakSource -> hlsSourceCreator.invoke(media)
            is DashAdBreakSource -> dashUrlSourceCreator.invoke(media)
            is DashManifestRequest -> dashStreamSourceCreator.invoke(media)
            is DashManifestMedia -> dashManifestSourceCreator.invoke(media)
            is ManifestCacheKey -> progressiveSourceCreator.invoke(media)
            is SmoothStreamingCacheKey -> smoothStreamingSourceCreator.invoke(media)
            is HlsPlaylistDownloader, is CachedDashMediaSourceFactory, is SmoothStreamingSourceFactory -> offlineSourceCreator.invoke(media as OfflinePlaylist)
            is HlsDownloadAction, is DashCachedBuildStrategy, is SsDownloadHelper -> cachedSourceCreator.invoke(media as OfflinePlaylist)
            else -> throw IllegalArgumentException(cl.i_2.a(34119))
        }
    }
}
