package com.comcast.helio.api.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource
import androidx.media3.exoplayer.smoothstreaming.manifest.SsManifestParser
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import ads.preroll.HelioAdBreakData
import ads.preroll.LivePrerollEventHandler
import app.mediasource.ListMediaSourceProvider
import com.comcast.helio.ads.AdBreak
import com.comcast.helio.source.dash.AdDashMediaSourceProvider
import app.mediasource.SingleMediaSourceProvider
import app.signal.SignalSubscriptionManager
import app.stream.ManifestSource
import app.track.TrackInfoContainer
import app.track.TrackInfoView
import app.track.CappingTrackManager
import app.track.TrackSelectionController
import app.track.TrackSelectionHelper
import com.comcast.helio.ads.InsertionMode
import com.comcast.helio.ads.SignalFetcher
import com.comcast.helio.ads.insert.AdsMediaSourceFactory
import com.comcast.helio.ads.insert.HelioAdsLoader
import com.comcast.helio.api.PlayerViewProvider
import com.comcast.helio.api.player.trackselection.AudioTrackFilter
import com.comcast.helio.api.player.trackselection.HelioTrackSelector
import com.comcast.helio.drm.DrmConfig
import com.comcast.helio.drm.DefaultMediaDrmProvider
import com.comcast.helio.drm.DrmSessionFactory
import com.comcast.helio.drm.HelioDrmSessionManagerProvider
import com.comcast.helio.drm.HelioMediaDrmCallback
import com.comcast.helio.drm.uuid
import com.comcast.helio.hacks.multiperiodads.MultiPeriodAdsMediaSource
import com.comcast.helio.player.SimplePlayer
import com.comcast.helio.player.wrappers.ExoWrapper
import com.comcast.helio.player.wrappers.HelioTrackWrapper
import app.hls.OfflinePlaylist
import com.comcast.helio.source.CustomErrorHandlingPolicy
import com.comcast.helio.source.MediaSourceFactory
import com.comcast.helio.source.dash.DashAdBreakSource
import com.comcast.helio.source.dash.DashBuildStrategyFactory
import com.comcast.helio.source.dash.DashManifestMedia
import com.comcast.helio.source.dash.DashManifestRequest
import com.comcast.helio.source.hls.HlsAdBreakSource
import com.comcast.helio.source.hls.HlsBuildStrategyFactory
import com.comcast.helio.source.progressive.ManifestCacheKey
import com.comcast.helio.source.progressive.ProgressiveBuildStrategyFactory
import com.comcast.helio.source.smoothstreaming.SmoothStreamingCacheKey
import com.comcast.helio.source.smoothstreaming.SsBuildStrategyFactory
import com.comcast.helio.source.LoadStateEventLogger
import com.comcast.helio.source.dash.HelioDashManifestParser
import com.comcast.helio.source.hls.HlsPlaylistParserFactory
import com.comcast.helio.source.smoothstreaming.HelioSsManifestParser
import com.comcast.helio.subscription.ForegroundEventSubscriptionManager
import com.comcast.helio.subscription.MultiEventSubscriptionManager
import com.comcast.helio.subscription.PlayerEventForwarder
import com.comcast.helio.util.ObservableCap
import player2.PlaybackControls

/**
 * The pieces of one engine's player, built from the component factory for one stream: the track
 * selector, load control, bandwidth meter and speed suppliers, a media source of the manifest's
 * type (DASH, HLS, SmoothStreaming or progressive) with the DRM the config asks for, preceded by
 * the preroll ad breaks' ads when there are any (or with the ads an INSERT-mode alt-content
 * provider inserts into it), and the
 * ExoWrapper and player over them. Player events go to the subscription manager, which hands them
 * to the subscribers through a foreground manager over the player; release frees
 * the player and takes the selector off the cap.
 */
class PlayerBundle(
    private val videoViewProvider: PlayerViewProvider,
    private val media: ManifestSource,
    private val signalSubscriptionManager: SignalSubscriptionManager,
    private val eventSubscriptionManager: MultiEventSubscriptionManager,
    private val playerComponentFactory: AbstractPlayerFactory,
    private val drmConfig: DrmConfig?,
    private val asyncAltContentProvider: SignalFetcher?,
    private val resumePositionMs: Long,
    private val livePrerollSetUpData: HelioAdBreakData?,
    private val observableCap: ObservableCap?,
    private val adaptationPolicy: AdaptationPolicy,
    private val audioTrackFilter: AudioTrackFilter?,
) {
    private val context: Context = videoViewProvider.getContainer().context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private val trackInfoContainer = TrackInfoContainer()
    private val trackSelector = HelioTrackSelector(
        context,
        playerComponentFactory.playerSettings.defaultTrackSelectorParametersProvider(context),
        playerComponentFactory.createTrackSelectionFactory(),
        audioTrackFilter,
    )
    private var player: SimplePlayer? = null
    private var adsLoader: HelioAdsLoader? = null

    /**
     * Builds the player and prepares it with the stream; each call builds a new one.
     */
    fun createPlaybackControls(): PlaybackControls {
        player?.release()
        player = null
        adsLoader?.release()
        adsLoader = null
        observableCap?.register(trackSelector)
        // Subscribers are reached through a foreground manager over this player, so they hear
        // events while its controls are visible. It joins first, so that the parts built below
        // (the ads loader's alt-content subscription) subscribe through it too.
        val foregroundManager = ForegroundEventSubscriptionManager()
        eventSubscriptionManager.addManager(foregroundManager)
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setTransferListener(playerComponentFactory.transferCounter)
        val drmSessionManagerProvider = drmConfig?.let { createDrmSessionManagerProvider(it, dataSourceFactory) }
        val exoWrapper = ExoWrapper(
            context,
            DefaultRenderersFactory(context),
            trackSelector,
            playerComponentFactory.createLoadControl(),
            drmSessionManagerProvider,
            playerComponentFactory.createBandwidthMeter(),
            eventSubscriptionManager,
            playerComponentFactory.createPlayerSuppliers(),
        )
        exoWrapper.addAnalyticsListener(PlayerEventForwarder(eventSubscriptionManager))
        exoWrapper.addAnalyticsListener(CappingTrackManager(trackInfoContainer, trackSelector))
        val contentSource = createMediaSource(dataSourceFactory, drmSessionManagerProvider)
        // An alt-content provider in INSERT mode has its ad breaks played inside the content, at
        // their times in it, over every period of the stream.
        val mediaSource = asyncAltContentProvider?.takeIf { it.insertionMode == InsertionMode.INSERT }?.let { fetcher ->
            val loader = HelioAdsLoader(eventSubscriptionManager, fetcher, resumePositionMs, media.manifestUrl)
            adsLoader = loader
            exoWrapper.attachAdsLoader(loader)
            MultiPeriodAdsMediaSource(
                contentSource,
                media.manifestUrl,
                AdsMediaSourceFactory(dataSourceFactory, playerComponentFactory),
                loader,
            )
        } ?: contentSource
        val adBreaks = livePrerollSetUpData?.helioAdBreaks.orEmpty()
        val mediaSourceProvider = if (adBreaks.isEmpty()) {
            SingleMediaSourceProvider(mediaSource)
        } else {
            // Preroll: the breaks' ads play first, break by break and ad by ad, then the stream;
            // the preroll handler reports the breaks and ads as the player moves through them.
            exoWrapper.attachPrerollHandler(
                LivePrerollEventHandler(eventSubscriptionManager, livePrerollSetUpData?.helioErroredAdData)
            )
            ListMediaSourceProvider(createAdSources(adBreaks, dataSourceFactory) + mediaSource)
        }
        val simplePlayer = SimplePlayer(
            exoWrapper,
            eventSubscriptionManager,
            mediaSourceProvider,
            resumePositionMs,
        )
        videoViewProvider.getSurfaceView()?.let { simplePlayer.setVideoSurface(it) }
        foregroundManager.player = simplePlayer
        player = simplePlayer
        return simplePlayer
    }

    /**
     * Track selection over this bundle's selector, with the tracks the player reports.
     */
    fun createTrackSelectionController(): TrackSelectionController =
        HelioTrackWrapper(
            TrackInfoView(trackInfoContainer),
            trackInfoContainer,
            TrackSelectionHelper(trackSelector),
        )

    fun release() {
        player?.release()
        player = null
        adsLoader?.release()
        adsLoader = null
        observableCap?.unregister(trackSelector)
    }

    private fun createMediaSource(
        dataSourceFactory: DefaultHttpDataSource.Factory,
        drmSessionManagerProvider: DrmSessionManagerProvider?,
    ): MediaSource {
        if (isBuiltByStrategy(media)) return createStrategySource(dataSourceFactory, drmSessionManagerProvider)
        val uri = Uri.parse(media.manifestUrl)
        val mediaItem = MediaItem.Builder()
            .setUri(uri)
            .setLiveConfiguration(
                // A live stream plays the config's presentation delay behind its live edge, unless
                // the adaptation policy brings a live configuration of its own.
                adaptationPolicy.getAdaptiveConfig() ?: MediaItem.LiveConfiguration.Builder()
                    .setTargetOffsetMs(playerComponentFactory.playerSettings.livePresentationDelayMs)
                    .build()
            )
            .build()
        val settings = playerComponentFactory.playerSettings
        // Each type's manifest goes through the engine's parser, which reports its duration.
        val factory: MediaSource.Factory = when (Util.inferContentType(uri)) {
            C.CONTENT_TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory).setManifestParser(
                HelioDashManifestParser(
                    eventSubscriptionManager,
                    excludeEac3 = !settings.isEac3Supported,
                    exclude60fps = !settings.is60fpsSupported,
                    hideEventStreams = settings.hideEventStreams,
                    apply4k60fpsOutOfMemoryTracksWorkaround = settings.apply4k60fpsOutOfMemoryTracksWorkaround,
                    preferredTextTrackFormatType = settings.preferredTextTrackFormatType,
                    enableAdsParsing = settings.manifestAdsParsingEnabled,
                    manifestPatcher = settings.dashManifestPatcher,
                )
            )
            C.CONTENT_TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory)
                .setPlaylistParserFactory(HlsPlaylistParserFactory(eventSubscriptionManager))
            C.CONTENT_TYPE_SS -> SsMediaSource.Factory(dataSourceFactory).setManifestParser(
                HelioSsManifestParser(SsManifestParser(), eventSubscriptionManager, settings.filterUnsupportedLanguagesTextTracks)
            )
            else -> ProgressiveMediaSource.Factory(dataSourceFactory)
        }
        drmSessionManagerProvider?.let { factory.setDrmSessionManagerProvider(it) }
        // Failed loads retry by the engine's rules.
        factory.setLoadErrorHandlingPolicy(CustomErrorHandlingPolicy(playerComponentFactory))
        return factory.createMediaSource(mediaItem).apply {
            addEventListener(handler, LoadStateEventLogger(eventSubscriptionManager))
        }
    }

    /**
     * The SDK's stream descriptors (streamed by type, downloaded, cached) have their own build
     * strategies; any other manifest source is built from its URL by its type.
     */
    private fun isBuiltByStrategy(media: ManifestSource) =
        media is OfflinePlaylist || media is DashManifestRequest || media is DashManifestMedia ||
            media is DashAdBreakSource || media is HlsAdBreakSource || media is ManifestCacheKey ||
            media is SmoothStreamingCacheKey

    private fun createStrategySource(
        dataSourceFactory: DefaultHttpDataSource.Factory,
        drmSessionManagerProvider: DrmSessionManagerProvider?,
    ): MediaSource {
        // Downloaded and cached playlists both play from their cache through one factory.
        val offlineFactory = app.hls.MediaSourceFactory(eventSubscriptionManager, drmSessionManagerProvider, handler)
        return MediaSourceFactory(
            LoadStateEventLogger(eventSubscriptionManager),
            DashBuildStrategyFactory(
                context,
                // The DASH strategy reports its chunk loads to the counter itself.
                DefaultHttpDataSource.Factory(),
                drmSessionManagerProvider,
                playerComponentFactory.transferCounter,
                playerComponentFactory,
                eventSubscriptionManager,
                playerComponentFactory.playerSettings.dashManifestPatcher,
                handler,
            ),
            HlsBuildStrategyFactory(dataSourceFactory, drmSessionManagerProvider, eventSubscriptionManager, playerComponentFactory, handler),
            offlineFactory,
            offlineFactory,
            ProgressiveBuildStrategyFactory(dataSourceFactory, drmSessionManagerProvider, playerComponentFactory, handler),
            SsBuildStrategyFactory(dataSourceFactory, drmSessionManagerProvider, eventSubscriptionManager, playerComponentFactory, handler),
        ).createMediaSource(media)
    }

    private fun createAdSources(
        adBreaks: List<AdBreak>,
        dataSourceFactory: DefaultHttpDataSource.Factory,
    ): List<MediaSource> = adBreaks.flatMap { adBreak ->
        adBreak.ads.map { ad ->
            AdDashMediaSourceProvider(
                ad.playbackUrl,
                DashMediaSource.Factory(dataSourceFactory)
                    .setLoadErrorHandlingPolicy(CustomErrorHandlingPolicy(playerComponentFactory)),
                handler = handler,
                listener = LoadStateEventLogger(eventSubscriptionManager),
                adBreakId = adBreak.id,
                ad = ad,
            ).getMediaSource()
        }
    }

    private fun createDrmSessionManagerProvider(
        config: DrmConfig,
        dataSourceFactory: DefaultHttpDataSource.Factory,
    ): DrmSessionManagerProvider {
        val callback = HelioMediaDrmCallback(
            config.keyDelegate,
            HttpMediaDrmCallback(config.licenseServerUrl, dataSourceFactory),
            config.licenseServerUrl,
        )
        return HelioDrmSessionManagerProvider(
            config,
            DefaultMediaDrmProvider { DrmSessionFactory.createMediaDrm(config.keySystem.uuid, config) },
            callback,
            playerComponentFactory,
        )
    }
}
