/*
 * Builds and wires every playback component for one media item: track selector, HTTP and DRM
 * stack, media source provider, ExoPlayer wrapper, listeners and the final PlaybackControls. All
 * the work happens in the constructor's init block, whose order matters because later steps read
 * fields and handlers that earlier helper calls set. Network, track-selection and player events
 * are published through the shared EventSubscriptionManager, and a manifest subscription turns
 * each loaded DASH or HLS manifest into signal sets. Callers read the result through
 * getPlaybackControls and getTrackWrapper, and call runPendingActions to undo registrations made
 * during construction.
 */
package com.comcast.helio.api.player

import android.content.Context
import android.media.MediaCodecList
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import androidx.media3.common.C
import androidx.media3.common.util.Util
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import androidx.media3.exoplayer.drm.UnsupportedDrmException
import androidx.media3.exoplayer.source.ConcatenatingMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.util.EventLogger
import clips.StreamingClipsMediaSourceFactory
import com.comcast.helio.ads.AdSignalParser
import com.comcast.helio.ads.AdSignalSource
import com.comcast.helio.ads.AltContentMode
import com.comcast.helio.ads.AsyncAltContentProvider
import com.comcast.helio.ads.insert.AdsInsertionHandler
import com.comcast.helio.ads.insert.AdsMediaSourceFactory
import com.comcast.helio.api.HelioPlayerApi
import com.comcast.helio.api.VideoViewProvider
import com.comcast.helio.api.player.trackselection.AudioTrackFilter
import com.comcast.helio.api.player.trackselection.CappedTrackSelector
import com.comcast.helio.api.player.trackselection.FilteredTrackSelection
import com.comcast.helio.api.player.trackselection.HelioTrackSelector
import com.comcast.helio.drm.DrmConfig
import com.comcast.helio.drm.DrmSignalSource
import com.comcast.helio.drm.DrmUtil
import com.comcast.helio.drm.ExoMediaDrmFactory
import com.comcast.helio.drm.HelioDrmSessionManagerProvider
import com.comcast.helio.drm.HelioMediaDrmCallback
import com.comcast.helio.drm.MediaDrmCreator
import com.comcast.helio.hacks.multiperiodads.MultiPeriodAdsMediaSource
import com.comcast.helio.player.AdContentPlayer
import com.comcast.helio.player.AdInsertionPlayer
import com.comcast.helio.player.AdReplacementPlayer
import com.comcast.helio.player.MainContentPlayer
import com.comcast.helio.player.multiview.MultiViewTrackSelector
import com.comcast.helio.player.state.DualPlayerState
import com.comcast.helio.player.state.PlayerState
import com.comcast.helio.player.state.SinglePlayerState
import com.comcast.helio.player.util.PlaybackClock
import com.comcast.helio.player.util.PlayerLogger
import com.comcast.helio.player.wrappers.DefaultTrackWrapper
import com.comcast.helio.player.wrappers.ExoPlayerWrapper
import com.comcast.helio.player.wrappers.HelioRenderersFactory
import com.comcast.helio.player.wrappers.SubtitleViewWrapper
import com.comcast.helio.source.LoadStateLogger
import com.comcast.helio.source.MediaSourceBuilder
import com.comcast.helio.source.dash.AdBreakMedia
import app.dash.DashSignalParser
import com.comcast.helio.source.dash.HelioDashMediaSourceFactory
import com.comcast.helio.source.hls.HelioHlsMediaSourceFactory
import com.comcast.helio.source.hls.HlsSignalParser
import com.comcast.helio.source.progressive.HelioProgressiveMediaSourceFactory
import com.comcast.helio.source.smoothstreaming.HelioSmoothStreamingMediaSourceFactory
import com.comcast.helio.subscription.BandwidthEventListener
import com.comcast.helio.subscription.BandwidthSubscriber
import com.comcast.helio.subscription.EventPublisher
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.ManifestLoadedEvent
import com.comcast.helio.subscription.ManifestSignalsUpdatedEvent
import com.comcast.helio.subscription.PlayerEventForwarder
import com.comcast.helio.subscription.SubscriptionGroup
import com.comcast.helio.subscription.TrackSelectionEventListener
import com.comcast.helio.subscription.TransferTracker
import com.comcast.helio.util.TrackSelectorCap
import datasource.HttpDataSourceFactoryProvider
import eventstream.EventStreamSignalSource
import media.Media
import mediasource.AdMediaSourceProvider
import app.mediasource.MediaSourceProvider
import mediasource.PlaylistMediaSourceProvider
import app.mediasource.SingleMediaSourceProvider
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import playback.ContentPlayer
import playback.PlaybackControls
import preroll.HelioLivePrerollSetUpData
import preroll.LivePrerollHandler
import app.signal.SignalSource
import app.signal.SignalSubscriptionManager
import smooth.SmoothMediaSourceFactory
import tracks.HelioTrackSelectionController
import app.track.TrackInfoContainer
import app.track.TrackInfoView
import app.track.TrackSelectionController
import app.track.TrackSelectionHelper
import tracks.TrackWrapper
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Assembles the player for a single Media. Only one of three playback modes is produced: ad
 * insertion, ad replacement with a second player, or plain content. resumePositionMs is handed to
 * the content player and, in insertion mode, to the insertion handler.
 */
@Suppress("LongParameterList")
class PlayerComponentProvider(
    private val videoViewProvider: VideoViewProvider,
    media: Media,
    private val signalSubscriptionManager: SignalSubscriptionManager,
    private val eventSubscriptionManager: EventSubscriptionManager,
    private val playerComponentFactory: PlayerComponentFactory,
    drmConfig: DrmConfig?,
    private val asyncAltContentProvider: AsyncAltContentProvider?,
    private val resumePositionMs: Long,
    private val helioLivePrerollSetUpData: HelioLivePrerollSetUpData? = null,
    private val trackSelectorCap: TrackSelectorCap? = null,
    private val defaultTrackSelectorParametersProvider: (Context) -> DefaultTrackSelector.Parameters,
    private val audioTrackFilter: AudioTrackFilter?,
) {
    private val playerConfig = playerComponentFactory.playerSettings
    private val trackInfoContainer = TrackInfoContainer()
    private val trackInfoView = TrackInfoView(trackInfoContainer)
    /**
     * Cleanup actions queued during construction, such as unregistering a capped track selector
     * from trackSelectorCap. They run only when runPendingActions is called.
     */
    private val pendingActions = mutableListOf<() -> Unit>()
    /**
     * The application context is kept rather than the view's own context, so the components built
     * here do not hold the view's context.
     */
    private val context: Context = videoViewProvider.playerView.context.applicationContext
    /**
     * Subscribers for the main content player. This group stays registered for every mode.
     */
    private val primarySubscriptions = SubscriptionGroup()
    /**
     * Subscribers for the replacement ad player. The group is registered up front and later
     * unregistered in every mode except REPLACE.
     */
    private val secondarySubscriptions = SubscriptionGroup()
    /**
     * Set only by createInsertionProvider during createMediaSourceProvider. Its non-null value
     * later selects insertion mode in createPlaybackControls.
     */
    private var adsInsertionHandler: AdsInsertionHandler? = null
    /**
     * Set only by createReplacementProvider, when preroll setup data exists and insertion mode was
     * not chosen.
     */
    private var liveprerollHandler: LivePrerollHandler? = null
    private val adsMediaSourceFactory: AdsMediaSourceFactory
    private val trackSelectionHelper: TrackSelectionHelper
    private val exoWrapper: ExoPlayerWrapper
    private val playbackControls: PlaybackControls
    private val trackWrapper: TrackWrapper

    init {
        // A handler on the main looper. Bandwidth, track-selection and media-source callbacks are
        // delivered through it.
        val handler = Handler(Looper.getMainLooper())
        // Both groups are registered before any component is built, so subscribers added later are
        // reachable as soon as events start.
        eventSubscriptionManager.register(primarySubscriptions)
        eventSubscriptionManager.register(secondarySubscriptions)
        logCodecs()
        val trackSelector = createTrackSelector(handler, media)
        val networkTransferListener = playerComponentFactory.bandwidthMeter
        // Bandwidth meter events are re-published through the event manager on the main handler.
        networkTransferListener.addEventListener(handler, BandwidthEventListener(eventSubscriptionManager))
        val bandwidthSubscriber = BandwidthSubscriber(networkTransferListener, eventSubscriptionManager)
        val transferTracker = TransferTracker(eventSubscriptionManager)
        val httpDataSourceFactory =
            createHttpDataSourceFactory(context, playerConfig, transferTracker)
        // With no DRM config, no session manager provider is built. The same happens when the
        // scheme is unsupported, because the helper returns null; in both cases null flows into
        // the media sources and the player.
        val drmSessionManagerProvider = drmConfig?.let { config ->
            createDrmSessionManagerProvider(
                httpDataSourceFactory,
                DrmUtil.getSchemeUuid(config.drmScheme),
                config
            )
        }
        adsMediaSourceFactory = AdsMediaSourceFactory(httpDataSourceFactory, playerComponentFactory)
        // Must run before the exoWrapper block and createPlaybackControls. It is the call that may
        // assign adsInsertionHandler or liveprerollHandler, which both of those read.
        val mediaSourceProvider = createMediaSourceProvider(
            media,
            httpDataSourceFactory,
            drmSessionManagerProvider,
            bandwidthSubscriber,
            handler
        )
        val playerDependencies = playerComponentFactory.playerDependencies
        val renderersFactoryLoadControl = createRenderersFactory()
        val mediaDrmProvider = playerComponentFactory.mediaDrmProvider
        // The main player. Its track selector, DRM provider and bandwidth subscriber are the same
        // instances given to the media sources above.
        exoWrapper = ExoPlayerWrapper(
            context,
            renderersFactoryLoadControl,
            trackSelector,
            playerDependencies,
            drmSessionManagerProvider,
            bandwidthSubscriber,
            eventSubscriptionManager,
            mediaDrmProvider
        )
        trackSelectionHelper = TrackSelectionHelper(trackSelector)
        exoWrapper.apply {
            // The choice depends on the runtime type of trackSelector. Only a HelioTrackSelector
            // gets the controller that also receives the selector itself; any other selector gets
            // the plain controller, which sees only the track info container.
            val trackSelectionController =
                if (trackSelector is HelioTrackSelector) HelioTrackSelectionController(
                    trackInfoContainer,
                    trackSelector
                ) else TrackSelectionController(
                    trackInfoContainer
                )
            addAnalyticsListener(trackSelectionController)
            val playerLogger = PlayerLogger(trackSelector)
            addPlayerListener(playerLogger)
            addAnalyticsListener(playerLogger)
            val debugLogger = EventLogger(EVENT_LOGGER_TAG + cl.i_2.a(5378))
            addAnalyticsListener(debugLogger)
            addAnalyticsListener(PlayerEventForwarder(eventSubscriptionManager))
            // These are null unless createMediaSourceProvider chose insertion or preroll
            // replacement. In the plain-content path no handler is attached.
            adsInsertionHandler?.let { h -> setAdsInsertionHandler(h) }
            liveprerollHandler?.let { h -> setLivePrerollHandler(h) }

            // Audio focus handling is on unless the settings disable it.
            setHandleAudioFocus(!playerConfig.audioFocusDisabled)
        }
        val playbackClock = exoWrapper.playbackClock
        val signalSources = createSignalSources(playbackClock, drmConfig)
        val dashSignalParser = DashSignalParser(signalSources)
        val hlsSignalParser = HlsSignalParser(playbackClock)
        // Each loaded manifest is reparsed into signal sets. DASH manifests go through the parser
        // built with the signal sources above, manifests of the h_2 playlist type go to the HLS
        // parser, and anything else yields an empty list. The signal manager is updated in every
        // case.
        eventSubscriptionManager.subscribe(ManifestLoadedEvent::class.java) { event ->
            val manifest = event.manifest
            val signalSets = when (manifest) {
                is DashManifest -> dashSignalParser.parse(manifest)
                is androidx.media3.exoplayer.hls.playlist.h_2 -> hlsSignalParser.parse(manifest)
                else -> emptyList()
            }
            signalSubscriptionManager.updateSignals(signalSets)
            // Published only after updateSignals, so subscribers to this event read the new
            // signals.
            eventSubscriptionManager.publish(ManifestSignalsUpdatedEvent)
        }

        // Must run after exoWrapper is assigned, because addSubtitleView calls into it.
        addSubtitleView(context, videoViewProvider.subtitleViewGroup)
        // Must follow the wrapper setup. createPlaybackControls reads exoWrapper and
        // adsInsertionHandler.
        playbackControls = createPlaybackControls(handler, mediaSourceProvider)
        trackWrapper = DefaultTrackWrapper(trackInfoView, trackInfoContainer, trackSelectionHelper)
    }

    private fun addSubtitleView(context: Context, subtitleViewGroup: ViewGroup) {
        // Clears the group first, so only the new subtitle wrapper's views remain in it.
        subtitleViewGroup.removeAllViews()
        exoWrapper.setSubtitleView(SubtitleViewWrapper(context, subtitleViewGroup))
    }

    /**
     * Builds one MediaSource for the given media. Every format factory is created up front, and
     * MediaSourceBuilder.build picks among them. It is used both for the content and for each
     * preroll ad in createReplacementProvider.
     */
    private fun createMediaSource(
        context: Context,
        httpDataSourceFactory: HttpDataSource.Factory,
        drmSessionManagerProvider: DrmSessionManagerProvider?,
        networkTransferListener: BandwidthSubscriber,
        eventSubscriptionManager: EventPublisher,
        mainHandler: Handler,
        media: Media,
        playerSettings: PlayerSettings
    ): MediaSource {
        // Load-state events from the built source are reported through the event publisher.
        val loadStateLogger = LoadStateLogger(eventSubscriptionManager)
        val dashFactory = HelioDashMediaSourceFactory(
            context,
            httpDataSourceFactory,
            drmSessionManagerProvider,
            networkTransferListener,
            playerComponentFactory,
            eventSubscriptionManager,
            playerSettings.urlPatcher,
            mainHandler
        )
        val hlsFactory = HelioHlsMediaSourceFactory(
            httpDataSourceFactory,
            drmSessionManagerProvider,
            eventSubscriptionManager,
            playerComponentFactory,
            mainHandler
        )
        val smoothFactory = SmoothMediaSourceFactory(eventSubscriptionManager, drmSessionManagerProvider, mainHandler)
        val streamingClipsMediaSourceFactory = StreamingClipsMediaSourceFactory(
            eventSubscriptionManager,
            drmSessionManagerProvider,
            mainHandler
        )
        val progressiveFactory =
            HelioProgressiveMediaSourceFactory(
                httpDataSourceFactory,
                drmSessionManagerProvider,
                playerComponentFactory,
                mainHandler
            )
        val smoothStreamingFactory =
            HelioSmoothStreamingMediaSourceFactory(
                httpDataSourceFactory,
                drmSessionManagerProvider,
                eventSubscriptionManager,
                playerComponentFactory,
                mainHandler
            )
        return MediaSourceBuilder(
            loadStateLogger,
            dashFactory,
            hlsFactory,
            smoothFactory,
            streamingClipsMediaSourceFactory,
            progressiveFactory,
            smoothStreamingFactory
        ).build(media)
    }

    /**
     * Returns null instead of throwing when the DRM scheme is unsupported, so playback setup
     * continues without a session manager provider.
     */
    private fun createDrmSessionManagerProvider(
        httpDataSourceFactory: HttpDataSource.Factory,
        drmSchemeUuid: UUID?,
        drmConfig: DrmConfig
    ): DrmSessionManagerProvider? {
        // License requests share the same HTTP data source factory as media loading. That means
        // they pass through the URL patching, headers, cookies and timeouts set in
        // createOkHttpClient.
        val licenseCallback = HttpMediaDrmCallback(cl.i_2.a(5379), false, httpDataSourceFactory)
        // Wraps the HTTP callback together with the configured license URL and request properties.
        val mediaDrmCallback = HelioMediaDrmCallback(
            drmConfig.licenseUrl,
            licenseCallback,
            drmConfig.licenseRequestProperties
        )
        return try {
            HelioDrmSessionManagerProvider(
                drmConfig,
                ExoMediaDrmFactory { MediaDrmCreator.create(drmSchemeUuid, drmConfig) },
                mediaDrmCallback,
                playerComponentFactory
            )
        } catch (e: UnsupportedDrmException) {
            Log.e(TAG, cl.i_2.a(5380), e)
            null
        }
    }

    /**
     * Builds the OkHttp client for all media and license traffic. It starts from the client in the
     * settings when one is set, otherwise from a fresh OkHttpClient.
     */
    private fun createOkHttpClient(playerSettings: PlayerSettings): OkHttpClient {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that set them.
        val cookieManager = CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER) }
        val cookieJar = JavaNetCookieJar(cookieManager)
        return (playerSettings.okHttpClient ?: OkHttpClient()).newBuilder()
            .addInterceptor { chain ->
                val originalRequest = chain.request()
                val newUrl = playerSettings.urlPatcher
                    .patch(Uri.parse(originalRequest.url.toString()))
                    .toString()
                val newRequest =
                    originalRequest.newBuilder()
                        .url(newUrl.toHttpUrl())
                        .apply { playerSettings.requestHeaders.forEach { a(it.key, it.value) } }
                        .build()
                chain.proceed(newRequest)
            }
            .addInterceptor(NetworkEventInterceptor(eventSubscriptionManager))
            .cookieJar(cookieJar)
            .k(
                playerSettings.networkTimeoutMs,
                TimeUnit.MILLISECONDS
            ).j0(
                playerSettings.networkTimeoutMs,
                TimeUnit.MILLISECONDS
            ).R0(
                playerSettings.networkTimeoutMs,
                TimeUnit.MILLISECONDS
            )
            .build()
    }

    private fun createHttpDataSourceFactory(
        context: Context,
        playerSettings: PlayerSettings,
        networkTransferListener: TransferListener
    ): HttpDataSource.Factory {
        // The user agent combines the value from Util.getUserAgent with fixed text and Util.e,
        // ending with a closing bracket.
        val userAgent = StringBuilder()
            .append(Util.getUserAgent(context, cl.i_2.a(5381)))
            .append(cl.i_2.a(5382))
            .append(Util.e)
            .append(']')
            .toString()
        val okHttpClient = createOkHttpClient(playerSettings)
        // transferTracker is attached as the transfer listener, so each HTTP transfer is reported
        // to the event manager.
        return HttpDataSourceFactoryProvider(okHttpClient, userAgent, networkTransferListener).create()
    }

    /**
     * Always includes the event-stream and ad signal sources. A DRM signal source is appended
     * third, only when a DRM config is present.
     */
    private fun createSignalSources(
        playbackClock: PlaybackClock,
        drmConfig: DrmConfig?
    ): MutableList<SignalSource<DashManifest>> =
        mutableListOf<SignalSource<DashManifest>>(
            EventStreamSignalSource(0),
            AdSignalSource(AdSignalParser(), playbackClock)
        ).apply {
            drmConfig?.let {
                add(
                    DrmSignalSource(
                        it.schemeUuid ?: C.d2
                    )
                )
            }
        }

    /**
     * Picks the track selector by precedence. If multiViewCount is above 1, the multi-view
     * selector is used even when a cap is set. Otherwise a cap gives a capped selector, and the
     * default is HelioTrackSelector. For example, multiViewCount 2 with a cap produces
     * MultiViewTrackSelector and nothing is registered with the cap.
     */
    private fun createTrackSelector(
        handler: Handler,
        media: Media?
    ): DefaultTrackSelector {
        // Starts from the caller-supplied parameters and applies trackSelectionLimit from the
        // settings on top.
        val builder = defaultTrackSelectorParametersProvider(context)
            .buildUpon()
            .M1(playerConfig.trackSelectionLimit)
        val trackSelectorParameters = builder.build()
        val trackSelectionFactory = createTrackSelectionFactory(handler, media)

        return when {
            playerConfig.multiViewCount > 1 -> {
                MultiViewTrackSelector(context, trackSelectorParameters, trackSelectionFactory)
            }
            trackSelectorCap != null -> CappedTrackSelector(
                context,
                trackSelectorParameters,
                trackSelectionFactory,
                audioTrackFilter
            ).apply {
                // Registering with the cap also queues the matching unregister. Each call that
                // takes this branch adds one more pending action, including the call made for the
                // ad player.
                trackSelectorCap.register(this)
                pendingActions.add { trackSelectorCap.unregister(this) }
            }
            else ->
                HelioTrackSelector(
                    context,
                    trackSelectorParameters,
                    trackSelectionFactory,
                    audioTrackFilter
                )
        }
    }

    /**
     * Chooses how content is delivered, in precedence order. Insertion mode comes first, then
     * preroll ad breaks, then the content alone. Insertion therefore wins even when preroll setup
     * data is also present, and in that case no preroll handler is created.
     */
    private fun createMediaSourceProvider(
        media: Media,
        httpDataSourceFactory: HttpDataSource.Factory,
        drmSessionManagerProvider: DrmSessionManagerProvider?,
        networkTransferListener: BandwidthSubscriber,
        mainHandler: Handler
    ): MediaSourceProvider = createMediaSource(
        context,
        httpDataSourceFactory,
        drmSessionManagerProvider,
        networkTransferListener,
        eventSubscriptionManager,
        mainHandler,
        media,
        playerConfig
    ).let { contentSource ->
        when {
            asyncAltContentProvider?.mode == AltContentMode.INSERT && asyncAltContentProvider != null ->
                createInsertionProvider(media, contentSource, asyncAltContentProvider)
            hasAdBreaks() ->
                createReplacementProvider(
                    contentSource,
                    httpDataSourceFactory,
                    drmSessionManagerProvider,
                    networkTransferListener,
                    mainHandler
                )
            else ->
                SingleMediaSourceProvider(contentSource)
        }
    }

    /**
     * Builds a playlist with every preroll ad first and the content last. The ads keep the order
     * of the breaks, and within each break the order of its ads. For example, breaks holding two
     * and one ads give four sources, with the content at index 3.
     */
    private fun createReplacementProvider(
        contentSource: MediaSource,
        httpDataSourceFactory: HttpDataSource.Factory,
        drmSessionManagerProvider: DrmSessionManagerProvider?,
        networkTransferListener: BandwidthSubscriber,
        mainHandler: Handler
    ): MediaSourceProvider {
        android.util.Log.d(TAG, cl.i_2.a(5387))
        val sources = mutableListOf<MediaSource>()
        // Each ad becomes its own MediaSource. AdBreakMedia carries the ad's URI plus its break
        // info and ad information.
        helioLivePrerollSetUpData?.let { setUpData ->
            setUpData.adBreaks.forEach { adBreak ->
                adBreak.ads.forEach { ad ->
                    sources.add(
                        createMediaSource(
                            context,
                            httpDataSourceFactory,
                            drmSessionManagerProvider,
                            networkTransferListener,
                            eventSubscriptionManager,
                            mainHandler,
                            AdBreakMedia(
                                uri = ad.uri,
                                adBreak = adBreak.info,
                                adInformation = ad
                            ),
                            playerConfig
                        )
                    )
                }
            }
        }
        sources.add(contentSource)
        val mediaSourceProvider = PlaylistMediaSourceProvider(sources)
        // The preroll handler receives the setup data's callback. It is attached to the main
        // player later in init.
        liveprerollHandler = LivePrerollHandler(
            eventSubscriptionManager,
            (helioLivePrerollSetUpData?.callback)
        )

        return mediaSourceProvider
    }

    /**
     * Wraps the content in a multi-period ads source, driven by a new AdsInsertionHandler. The
     * handler is stored in a field, and that field is what switches createPlaybackControls into
     * insertion mode.
     */
    private fun createInsertionProvider(
        media: Media,
        contentSource: MediaSource,
        asyncAltContentProvider: AsyncAltContentProvider
    ): MediaSourceProvider {
        // The handler gets the resume position and the content type, so it can place ads relative
        // to where playback starts.
        adsInsertionHandler = AdsInsertionHandler(
            eventSubscriptionManager,
            asyncAltContentProvider,
            resumePositionMs,
            media.contentType
        )
        return SingleMediaSourceProvider(
            MultiPeriodAdsMediaSource(
                contentSource,
                media.contentType,
                adsMediaSourceFactory,
                adsInsertionHandler!!
            )
        )
    }

    /**
     * Creates a new renderers factory on every call. The main player and the replacement ad player
     * each get their own.
     */
    private fun createRenderersFactory() =
        HelioRenderersFactory(
            context,
            eventSubscriptionManager,
            playerConfig.multiViewCount,
            playerConfig.rendererCount,
            mediaCodecAdapterFactory = androidx.media3.exoplayer.mediacodec.i_2().apply {
                // When asyncCodecEnabled is set, the codec adapter factory is configured with d()
                // and b(true). The same flag also turns on enableAudioTrackPlaybackParams.
                if (playerConfig.asyncCodecEnabled) {
                    d()
                    b(true)
                }
            },
            androidX = true,
            enableAudioTrackPlaybackParams = playerConfig.asyncCodecEnabled
        )

    /**
     * Uses the dual state, holding both players, only when the video view provider offers a
     * thumbnail view provider. Otherwise the state is built from the main content player alone.
     */
    private fun createPlayerState(mainContentPlayer: ContentPlayer, adContentPlayer: ContentPlayer): PlayerState =
        videoViewProvider.thumbnailViewProvider?.let { thumbNailViewProvider ->
            DualPlayerState(
                videoViewProvider,
                mainContentPlayer,
                adContentPlayer
            )
        } ?: SinglePlayerState(
            videoViewProvider,
            mainContentPlayer
        )

    /**
     * Every adaptive selection made by the factory is hooked to publish selection events on the
     * handler. The factory is wrapped in a filter only when both the media and the settings'
     * trackSelectionPolicy are non-null. The ad player passes null media, so its selections are
     * never filtered.
     */
    private fun createTrackSelectionFactory(
        handler: Handler,
        media: Media?
    ): ExoTrackSelection.Factory = playerComponentFactory.adaptiveTrackSelectionFactory
        .apply {
            b { trackSelection -> trackSelection.y(handler, TrackSelectionEventListener(eventSubscriptionManager)) }
        }
        .let { trackSelectionFactory ->
            if (media != null && playerConfig.trackSelectionPolicy != null)
                FilteredTrackSelection.Factory(
                    trackSelectionFactory,
                    media,
                    playerConfig.trackSelectionPolicy!!
                )
            else
                trackSelectionFactory
        }

    private fun hasAdBreaks() = helioLivePrerollSetUpData != null

    /**
     * Builds the main content player and wraps it according to the mode chosen earlier. With an
     * insertion handler, an AdInsertionPlayer is returned. In REPLACE mode, an AdReplacementPlayer
     * pairs the content player with a second ad player. Otherwise the content player itself is
     * returned.
     */
    private fun createPlaybackControls(handler: Handler, mediaSource: MediaSourceProvider): PlaybackControls {
        val contentPlayer = MainContentPlayer(
            exoWrapper,
            eventSubscriptionManager,
            mediaSource,
            resumePositionMs,
            adsInsertionHandler != null,
            playerConfig.autoPlay
        )
        primarySubscriptions.add(contentPlayer)
        return when {
            // Insertion is tested before REPLACE mode. The ad-player subscription group is dropped
            // here because no second player exists.
            adsInsertionHandler != null -> {
                eventSubscriptionManager.unregister(secondarySubscriptions)
                AdInsertionPlayer(videoViewProvider, contentPlayer, adsInsertionHandler!!)
            }
            asyncAltContentProvider?.mode == AltContentMode.REPLACE -> {
                // The ad player's subscriptions go into the secondary group. That group stays
                // registered only in this branch.
                val adPlayer = createAdPlayer(handler, asyncAltContentProvider)
                secondarySubscriptions.add(adPlayer)
                AdReplacementPlayer(
                    contentPlayer,
                    adPlayer,
                    createPlayerState(contentPlayer, adPlayer),
                    playerConfig.adReplacementConfig,
                    eventSubscriptionManager = eventSubscriptionManager
                )
            }
            else -> {
                eventSubscriptionManager.unregister(secondarySubscriptions)
                contentPlayer.apply {
                    setPlayerView(videoViewProvider.playerView) // Set the player view
                }
            }
        }
    }

    /**
     * Builds a second, separate ExoPlayer wrapper for replacement ads. It has its own track
     * selector and renderers factory, no media for filtering, and no DRM session provider. It
     * starts with an empty concatenating source that the AdContentPlayer fills.
     */
    private fun createAdPlayer(handler: Handler, asyncAltContentProvider: AsyncAltContentProvider?): AdContentPlayer {
        // Calling createTrackSelector again means a configured cap also registers this second
        // selector and queues its own unregister action.
        val trackSelector = createTrackSelector(handler, null)
        val renderersFactoryLoadControl = createRenderersFactory()
        val mediaDrmProvider = playerComponentFactory.mediaDrmProvider
        val adPlayer = ExoPlayerWrapper(
            context,
            renderersFactoryLoadControl,
            trackSelector,
            eventSubscriptionManager,
            mediaDrmProvider
        ).apply {
            // The ad player gets its own event logger, whose tag is built from a separate string.
            val debugLogger = EventLogger(EVENT_LOGGER_TAG + cl.i_2.a(5393))
            addAnalyticsListener(debugLogger)

            setHandleAudioFocus(!playerConfig.audioFocusDisabled)
        }

        val adContentPlayer = AdContentPlayer(
            adPlayer,
            eventSubscriptionManager,
            AdMediaSourceProvider(
                ConcatenatingMediaSource(false, *arrayOf<MediaSource>())
            ),
            asyncAltContentProvider,
            adsMediaSourceFactory
        )
        return adContentPlayer
    }

    /**
     * Logs every codec MediaCodecList reports under ALL_CODECS: name, whether it is an encoder,
     * and its supported types.
     */
    private fun logCodecs() {
        // log available codecs
        android.util.Log.d(TAG, cl.i_2.a(5394))
        MediaCodecList(
            MediaCodecList.ALL_CODECS
        ).codecInfos?.forEach {
            Log.d(
                TAG,
                "${cl.i_2.a(5395)}${it.name}${cl.i_2.a(5396)}${it.isEncoder}${cl.i_2.a(5397)}${it.supportedTypes.contentToString()}}"
            )
        }
    }

    /**
     * Runs each queued action once, in the order it was queued, then empties the list. A second
     * call does nothing unless more actions were added. If an action throws, the list is not
     * cleared.
     */
    fun runPendingActions() {
        pendingActions.forEach { action -> action() }
        pendingActions.clear()
    }

    /**
     * Returns the controls built in init for the mode chosen there.
     */
    fun getPlaybackControls(): PlaybackControls = playbackControls

    fun getTrackWrapper(): TrackWrapper = trackWrapper

    companion object {
        init {
            cl.i_2.a(PlayerComponentProvider::class.java, 695)
        }

        /**
         * The log tag is taken from HelioPlayerApi's simple name, not from this class.
         */
        private val TAG = HelioPlayerApi::class.java.simpleName
        private val EVENT_LOGGER_TAG =
            EventLogger::class.java.simpleName
    }
}
