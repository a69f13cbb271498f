package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdData
import ads.stitch.StitchedTimeline
import android.content.Context
import android.os.SystemClock
import ads.preroll.HelioAdBreakData
import android.view.View
import androidx.media3.common.C
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import app.download.PlayoutResponse
import app.errors.PlayerError
import androidx.media3.common.Player
import app.stream.ManifestSource
import app.track.Track
import captions.CaptionStyle
import com.comcast.helio.api.HelioVideoEngine
import com.comcast.helio.api.HelioVideoEngineBuilder
import com.comcast.helio.api.PlayerViewProvider
import com.comcast.helio.ads.AdSignalBundle
import com.comcast.helio.ads.SignalFetcher
import com.comcast.helio.api.player.PlayerConfig
import com.comcast.helio.source.dash.patch.ManifestPatcher
import com.comcast.helio.source.dash.patch.PassThroughManifestPatcher
import com.comcast.helio.subscription.AdBreakIdState
import com.comcast.helio.subscription.AdBreakInfo
import com.comcast.helio.subscription.AdIdentifiers
import com.comcast.helio.subscription.BandwidthFractionChanged
import com.comcast.helio.subscription.Event
import com.comcast.helio.subscription.LoadCompletedEvent
import com.comcast.helio.subscription.LoadStatusChanged
import com.comcast.helio.subscription.TimeToFirstByte
import com.comcast.helio.subscription.MediaDuration
import com.comcast.helio.subscription.MetadataEvent
import com.comcast.helio.subscription.PlaybackStateChangedEvent
import com.comcast.helio.subscription.PlayerErrorEvent
import com.comcast.helio.subscription.PlayerState
import com.comcast.helio.subscription.StateEvent
import com.comcast.helio.subscription.TrackBitrateChanged
import com.comcast.helio.subscription.TracksChanged
import com.comcast.helio.subscription.VolumeChanged
import com.comcast.helio.util.ObservableCap
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.AudioTrackProvider
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.debug.PlayerListener
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.AdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakManagerImpl
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakMapperImpl
import com.sky.core.player.sdk.playerEngine.playerBase.seek.SeekController
import com.sky.core.player.sdk.playerEngine.playerBase.stallchecker.CompositeStallChecker
import com.sky.core.player.sdk.prefetch.ContentUrlProvider
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener
import com.sky.core.player.sdk.ttml.TimedMetadataHandler
import com.sky.core.player.sdk.util.HardwareCapabilities
import java.math.BigDecimal
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull
import player.VideoPlayerView
import timing.TimeWindow
import java.util.EnumSet
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The engine item over the helio engine: it loads a playout response into a [HelioVideoEngine]
 * built for the [videoPlayerView], drives it, and turns the engine's events into the
 * [PlayerEventListener] calls: state changes, progress, seekable range, tracks, volume, bitrate and
 * errors. A ticker reads the playhead every [PlayerConfiguration.tickIntervalFrequency] ms while
 * the item plays. The VOD and live engine items build on it and override its hooks.
 */
internal open class PlayerEngineItemImpl(
    private val videoPlayerView: VideoPlayerView,
    protected val capabilities: HardwareCapabilities,
    protected var configuration: PlayerConfiguration,
    protected val playbackType: PlaybackType,
    private val internalPlaybackEventListener: PlaybackMetricsListener?,
    protected val kodein: DI,
) : AbstractPlayerEngineItem(kodein), AdPlaybackListener {

    /** The engine playing the current stream; null before load and after release. */
    var helioController: HelioVideoEngine? = null

    /** The playout response loaded last. */
    var mediaPresentation: PlayoutResponse? = null
        protected set

    private var viewProvider: PlayerViewProvider? = null
    private var tickerJob: Job? = null
    private var durationMs: Long = 0L
    private var seekQueue: List<Pair<Long, Boolean>> = emptyList()
    private var volumeBeforeMute: Float? = null

    /** True once [stop] or [release] ran, until the next load. */
    var stopped: Boolean = false
        protected set

    /** Set when the engine has been released, so it is not released twice. */
    var isPlayerReleased: Boolean = false

    /** Last playhead the ticker reported; null before the first tick. */
    var lastPlayhead: Long? = null
        protected set

    /** The seekable range last reported to the listeners. */
    var timeline: TimeWindow = TimeWindow(0L)

    /** The engine's last known playhead, kept when the engine is gone. */
    open var position2: Long? = null

    override var startPosition: Long? = null

    /** Whether the item is playing at the live edge of the content. */
    var isLive: Boolean = false
        private set

    /** The stream's own (stitched) ad breaks, handed in with the load or later. */
    protected var adBreaksForPlayback: List<AdBreakData> = emptyList()

    /** Whether the load asked for client-side ad insertion: its breaks go to [adBreakManager]. */
    var isCsaiEnabled: Boolean = false
        protected set

    /** The client-side (CSAI) ad breaks, mapped to the engine's ad breaks the engine inserts. */
    val adBreakManager: AdBreakManager = CSAIAdBreakManagerImpl(CSAIAdBreakMapperImpl(::handleAdBreakError, ::reportFailure))

    /** Takes the stream's stitched ad breaks in; the item plays and reports against them. */
    protected val adBreakQueue = AdBreakQueue()

    /** Runs the playhead triggers (timed cues) over the ranges the playhead passes. */
    protected val cvCueProcessor = CvCueProcessor()

    /**
     * Position of the live preroll's ad the ticker read last; null when no preroll plays. The live
     * item runs the playhead triggers from it.
     */
    open var livePrerollPlaybackTime: Long? = null

    /**
     * The preroll ads the next engine plays before the stream, with the ad that failed if any;
     * null plays the stream alone. Taken from [getLivePrerollAdBreakData] on each load.
     */
    protected var livePrerollSetUpData: HelioAdBreakData? = null

    /** The stream URL the engine was prepared with last, so that it can be prepared again. */
    private var preparedStreamUrl: String? = null

    /** Monotonic time in milliseconds, for rate limits. */
    protected open val clock: Clock = Clock { SystemClock.elapsedRealtime() }

    /** The debug overlay the item reports its latency to; null without one. */
    var debugView: PlayerListener? = null

    /**
     * How far behind the live edge the engine plays a live stream: the engine's presentation delay
     * (the item builds its engine with the default settings).
     */
    protected open val liveEdgeOffsetMs: Long = PlayerConfig().livePresentationDelayMs

    /** How far ahead of the playhead a live item looks for SCTE-35 signals to fetch ads for. */
    protected open val signalLookAheadMs: Long = SIGNAL_LOOK_AHEAD_MS

    /** Tells whether a stall may be checked for, from the player's state and the playback type. */
    protected val stallChecker: CompositeStallChecker by kodein.instance()

    /**
     * Timelines resolved for position reads: each read takes the head and offers its result, so
     * the queue keeps its five entries.
     */
    protected val pendingEvents: Queue<StitchedTimeline> =
        ConcurrentLinkedQueue<StitchedTimeline>().apply { repeat(5) { offer(StitchedTimeline()) } }

    /** Where the item's ad breaks come from: none, the client (CSAI) or the stream itself. */
    val adBreakSource: AdBreakOrigin
        get() = when {
            isCsaiEnabled && adBreakManager.adBreaks.isNotEmpty() -> ClientSideAdBreaks
            adBreaksForPlayback.isNotEmpty() -> StreamAdBreaks
            else -> NoAdBreaks
        }

    /** The origin of an item's ad breaks. */
    sealed class AdBreakOrigin
    object NoAdBreaks : AdBreakOrigin()
    object ClientSideAdBreaks : AdBreakOrigin()
    object StreamAdBreaks : AdBreakOrigin()

    /** The ad break and ad the engine plays now; null in the main content. */
    private var currentAd: Pair<AdBreakData, AdData>? = null

    val playerScope get() = scope

    val playerEventListeners: List<PlayerEventListener> get() = items

    val isRebuffering: Boolean get() = playerState == PlaybackState.REBUFFERING

    override val videoView: View?
        get() = viewProvider?.getContainer()

    override val duration: Long
        get() = helioController?.duration?.takeIf { it > 0L } ?: durationMs

    override val volume: Float
        get() = helioController?.volume ?: 0f

    /** The client's timed cues (CvCueManager), when the DI holds their trigger controller. */
    private val cvCueTriggerController: CvCueTriggerController? by kodein.instanceOrNull()

    /** The audio track rules the DI holds, if any; the engine offers only the tracks they keep. */
    private val audioTrackProvider: AudioTrackProvider? by kodein.instanceOrNull()

    /**
     * The seek rules for the playback type, when the DI holds them: seeks and the engine's seek
     * events then go through them (VOD: around watched ad breaks; live: within the live window).
     */
    private val seekController: SeekController? by kodein.instanceOrNull()

    /** The bitrate and resolution caps, applied to the engine's track selector. */
    private val trackLimits = TrackLimits()

    fun isStopped(): Boolean = stopped

    fun setLive(live: Boolean) {
        isLive = live
    }

    /** Records [state] and tells the listeners, when it differs from the current one. */
    fun reportPlayerState(state: PlaybackState) {
        // Listeners hear only real changes of state.
        if (playerState != state) {
            playerState = state
            CvLogger.debug(TAG, message = StateSummarySupplier(helioController?.currentPlaybackState, this))
            forEachItem(StateChangeDispatcher(state))
        }
    }

    fun setSeekableRange(range: TimeWindow) {
        timeline = range
    }

    override fun addPlayerListener(listener: PlayerEventListener) {
        if (listener !in items) items = items + listener
    }

    override fun removePlayerListener(listener: PlayerEventListener) {
        items = items - listener
    }

    override fun loadAdBreak(
        params: PlayoutResponse,
        adBreakData: List<AdBreakData>,
        expectedId3Tags: List<String>?,
        enableCSAI: Boolean,
        prefetchedItem: ContentUrlProvider?,
        urlTransformer: (manifestUrl: String, fallbackUrl: String?) -> String,
    ) {
        mediaPresentation = params
        stopped = false
        isCsaiEnabled = enableCSAI
        setAdBreakData(adBreakData, params.playbackType)
        livePrerollSetUpData = getLivePrerollAdBreakData()
        val fallbackUrl = params.asset?.endpoints?.firstOrNull()?.url
        val streamUrl = prefetchedItem?.contentUrl ?: urlTransformer(params.session.streamUrl, fallbackUrl)
        preparePlayer(streamUrl)
    }

    /** Builds the engine for [streamUrl] and hands it the stream. */
    protected open fun preparePlayer(streamUrl: String) {
        preparedStreamUrl = streamUrl
        reportPlayerState(PlaybackState.LOADING)
        val context = kodein.direct.instance<Context>()
        val views = videoPlayerView.createPlayerViews(
            isProtectedContent = false,
            requestPlayerAnimation = configuration.requestPlayerAnimation,
            hasSecondaryOverlay = false
        )
        viewProvider = views
        val source = object : ManifestSource {
            override val manifestUrl: String = streamUrl
            override val manifest: Any = streamUrl
        }
        val builder = HelioVideoEngineBuilder()
        createAdsSource()?.let { builder.setAsyncAltContentProvider(it) }
        // A live preroll's ads play first, then the stream.
        builder.setLivePrerollSetUpData(livePrerollSetUpData)
        builder.addEventHandler<AdSignalBundle> { onAdSignal(it) }
        // The session's playback metrics: time to first byte, bandwidth fraction, video bytes
        // loaded, the source's load status.
        internalPlaybackEventListener?.let { metrics ->
            builder.subscribe<TimeToFirstByte>(SessionIndexReporter(metrics))
                .subscribe<BandwidthFractionChanged>(SubscriptionReporter(metrics))
                .subscribe<LoadCompletedEvent>(PlaybackStartedHandler(metrics))
                .subscribe<LoadStatusChanged>(ErrorEventForwarder(metrics))
        }
        val engine = builder
            .setShouldAutoPlay(configuration.autoPlay)
            .setResumePositionMs(startPosition ?: configuration.playbackPosition ?: 0L)
            .setObservableCap(trackLimits)
            .setAudioTrackFilter(audioTrackProvider?.let { HelioAudioTrackFilterAdapter(it, capabilities) })
            .subscribe<PlaybackStateChangedEvent> { onPlaybackStateChanged(it) }
            .subscribe<PlayerErrorEvent> { onPlayerError(it) }
            .subscribe<MediaDuration> { onDuration(it.durationMs) }
            .subscribe<TracksChanged> { reportTracks() }
            .subscribe<VolumeChanged> { event -> forEachItem { it.onVolumeChanged(event.volume) } }
            .subscribe<TrackBitrateChanged> { onTrackBitrateChanged(it) }
            .subscribe<StateEvent> { handleStateEvent(it) }
            .subscribe<MetadataEvent> { onMetadata(it) }
            .subscribe<AdBreakInfo> { onAdBreakStarted(it) }
            .subscribe<AdIdentifiers> { onAdBreakEnded(it) }
            .subscribe<AdBreakIdState> { onLivePrerollCompleted(it) }
            .build(context, source, views)
        helioController = engine
        isPlayerReleased = false
        (configuration.preferredAudioLanguages ?: configuration.audioLanguages)?.let { engine.setPreferredLanguages(it) }
        if (configuration.startMuted) setMuted(true)
        engine.resume()
        startTicker()
    }

    /**
     * Builds a new engine for the stream prepared last (after the old one was released), with the
     * preroll data set up now.
     */
    protected fun preparePlayer() {
        val streamUrl = preparedStreamUrl ?: return
        stopped = false
        preparePlayer(streamUrl)
    }

    /** The engine started an ad ([AdBreakInfo]): its break is reported when new, then the ad. */
    open fun onAdBreakStarted(event: AdBreakInfo) {
        onAdStarted(event.adBreakId, event.adId)
    }

    /** The engine finished an ad ([AdIdentifiers]). */
    open fun onAdBreakEnded(event: AdIdentifiers) {
        onAdCompleted(event.adBreakId, event.adId)
    }

    /**
     * Reports the start of the break of [event]'s ad when it is a new one, and makes that ad the
     * current one; the ad itself is left to the caller to report.
     */
    protected fun reportAdBreakStarted(event: AdBreakInfo) {
        val adBreak = findAdBreak(event.adBreakId) ?: return
        val ad = adBreak.ads.firstOrNull { it.identifier == event.adId } ?: return
        val previous = currentAd
        if (previous != null && previous.first.identifier != adBreak.identifier) endAdBreak(previous.first)
        if (previous?.first?.identifier != adBreak.identifier) forEachItem { it.onAdBreakStarted(adBreak) }
        currentAd = adBreak to ad
    }

    /** The engine left the live preroll's ads for the stream ([AdBreakIdState]). */
    open fun onLivePrerollCompleted(event: AdBreakIdState) = Unit

    /** A SCTE-35 signal bundle the engine found in the stream. */
    open fun onAdSignal(signal: AdSignalBundle) = Unit

    /** The preroll ads for the next engine, when the item has a live preroll; null otherwise. */
    open fun getLivePrerollAdBreakData(): HelioAdBreakData? = null

    /** Rebuilds the engine after a failed live preroll ad, to play the rest; nothing without one. */
    open fun attemptLivePrerollRecovery() = Unit

    /**
     * Claims an engine error before it is reported as a playback error; true when the item handled
     * it (the live item does, for errors during its preroll).
     */
    open fun handlePlayerError(event: PlayerErrorEvent): Boolean = false

    /**
     * A playback error: the listeners hear it as a fatal error, unless it ended a live preroll ad
     * ([isLivePrerollError]), which the item recovers from by playing on.
     */
    protected fun handlePlaybackError(exception: Exception, isLivePrerollError: Boolean = false) {
        if (isLivePrerollError) {
            attemptLivePrerollRecovery()
            return
        }
        forEachItem(ErrorReporter(exception::class.java.simpleName, exception.message.orEmpty(), true, this, exception))
    }

    /** Whether a stall may be checked for now (the live item also weighs its preroll). */
    open fun canCheckStall(): Boolean = stallChecker.canCheckStall(playerState, mediaPresentation?.playbackType, false)

    /**
     * Whether the engine stalled at [playhead]. The engine reports no rendered frame count, so the
     * playhead stands for it too: a stall is a playhead that stops moving.
     */
    protected fun checkPlayhead(playhead: Long): Boolean = stallChecker.checkStall(playhead, playhead) != null

    /** Clears the item's ad breaks and returns those it plays against afterwards. */
    open fun resetAdBreaks(): List<AdBreakData> {
        adBreaksForPlayback = emptyList()
        return adBreaksForPlayback
    }

    /** A live item moves a playhead that fell behind its window back into it; nothing otherwise. */
    open fun maybeSnapToLiveEdge(playheadPosMs: Long) = Unit

    private fun onPlaybackStateChanged(event: PlaybackStateChangedEvent) {
        val state = when (event.newPlaybackState) {
            PlayerState.BUFFERING -> when (playerState) {
                PlaybackState.SEEKING -> PlaybackState.SEEKING
                PlaybackState.PLAYING, PlaybackState.REBUFFERING -> PlaybackState.REBUFFERING
                PlaybackState.PAUSED -> PlaybackState.SEEKING
                else -> PlaybackState.LOADING
            }
            PlayerState.READY -> if (event.playWhenReady) PlaybackState.PLAYING else PlaybackState.PAUSED
            PlayerState.ENDED -> PlaybackState.FINISHED
            PlayerState.IDLE -> return
        }
        if (state == PlaybackState.PLAYING || state == PlaybackState.PAUSED) {
            forEachItem { it.onPlayingStateChanged(state == PlaybackState.PLAYING) }
        }
        reportPlayerState(state)
        if (state == PlaybackState.FINISHED) {
            forEachItem { it.onPlaybackCompleted() }
        }
    }

    /** The engine started an ad: a new break is reported first, then the ad. */
    private fun onAdStarted(adBreakId: String, adId: String) {
        val adBreak = findAdBreak(adBreakId) ?: return
        val ad = adBreak.ads.firstOrNull { it.identifier == adId } ?: return
        val previous = currentAd
        if (previous != null && previous.first.identifier != adBreak.identifier) endAdBreak(previous.first)
        if (previous?.first?.identifier != adBreak.identifier) forEachItem { it.onAdBreakStarted(adBreak) }
        currentAd = adBreak to ad
        forEachItem { it.onAdStarted(ad, adBreak) }
    }

    /** The engine finished an ad: it is marked watched; after the break's last ad the break ends. */
    private fun onAdCompleted(adBreakId: String, adId: String) {
        val adBreak = findAdBreak(adBreakId) ?: return
        val ad = adBreak.ads.firstOrNull { it.identifier == adId } ?: return
        val watched = if (isCsaiEnabled) adBreakManager.updateAd(adBreakId, ad) else ad
        forEachItem { it.onAdCompleted(watched, adBreak) }
        if (ad == adBreak.ads.last()) endAdBreak(adBreak)
    }

    private fun endAdBreak(adBreak: AdBreakData) {
        if (currentAd?.first?.identifier != adBreak.identifier) return
        currentAd = null
        forEachItem { it.onAdBreakEnded(adBreak) }
    }

    private fun onPlayerError(event: PlayerErrorEvent) {
        if (handlePlayerError(event)) return
        handlePlaybackError(event.error.exception)
    }

    /** In-stream event messages: one set of timed metadata tags per message, to the listeners. */
    private fun onMetadata(event: MetadataEvent) {
        val timeUs = event.metadata.presentationTimeUs.takeIf { it != C.TIME_UNSET } ?: (getPosition() * 1000L)
        val seconds = BigDecimal.valueOf(timeUs, 6)
        TimedMetadataHandler.getMetadataHandlers(seconds, event.metadata).forEach { tags ->
            forEachItem { it.onTimedMetaData(tags) }
        }
    }

    private fun onDuration(durationMs: Long) {
        this.durationMs = durationMs
        calcSeekableTimeRangeAndReportIfNew()
    }

    private fun onTrackBitrateChanged(event: TrackBitrateChanged) {
        if (event.trackType == C.TRACK_TYPE_VIDEO || event.trackType == C.TRACK_TYPE_DEFAULT) {
            forEachItem { it.onBitrateChanged(event.bitrate) }
        }
    }

    /** The audio tracks the engine offers, as the listeners see them. */
    fun audioTracks(): List<AudioTrackMetaData> {
        val info = helioController?.getTrackInfo() ?: return emptyList()
        val selected = info.defaultAudioTrack
        return info.audioTracks.mapIndexed { index, track ->
            AudioTrackMetaData(
                id = index,
                name = track.label,
                language = track.language.orEmpty(),
                bitrate = track.bitrate,
                label = track.label,
                isSelected = track.id == selected?.id,
                isHidden = track.isHidden,
                mediaCharacteristics = EnumSet.noneOf(com.sky.core.player.sdk.common.AudioTrackRole::class.java),
                codec = track.codecs,
                channelCount = track.channelCount,
            )
        }
    }

    /** The subtitle tracks the engine offers, as the listeners see them. */
    fun subtitleTracks(): List<SubtitleTrackInfo> {
        val info = helioController?.getTrackInfo() ?: return emptyList()
        val selected = info.defaultTextTrack
        return info.textTracks.mapIndexed { index, track ->
            SubtitleTrackInfo(
                id = index,
                name = track.label,
                language = track.language.orEmpty(),
                label = track.label,
                isSelected = track.id == selected?.id,
            )
        }
    }

    private fun reportTracks() {
        val audio = audioTracks()
        val subtitles = subtitleTracks()
        forEachItem { it.onTracksChanged(audio, subtitles) }
    }

    private fun startTicker() {
        tickerJob?.cancel()
        tickerJob = playerScope.launch {
            while (isActive && !stopped) {
                runTicker()
                awaitTicker()
            }
        }
    }

    /** One tick: reads the playhead and reports it. */
    open suspend fun runTicker() {
        if (isStopped()) return
        checkTicker()
    }

    /** Reports the playhead to the listeners when it moved since the last tick. */
    protected fun checkTicker() {
        val engine = helioController ?: return
        val playhead = getPosition()
        position2 = playhead
        if (playhead == lastPlayhead) return
        val previous = lastPlayhead
        val mainContentPlaybackTimeMs = getAdjustedPlayhead(playhead)
        // While the engine plays an ad the ad's hooks report the tick.
        val inAd = currentAd != null
        val action = if (inAd) createAdPlayheadAction(playhead, mainContentPlaybackTimeMs) else
            createPlayheadSeekAction(playhead, mainContentPlaybackTimeMs) ?: createSeekAction(playhead, mainContentPlaybackTimeMs)
        PlaybackTimeNotifier(listOf(action), this, playhead).notifyListeners(playerScope)
        // The range since the last tick is reported before the last playhead moves on.
        if (inAd) onAdPlayheadChanged(playhead, mainContentPlaybackTimeMs) else reportSeekableRange(playhead, mainContentPlaybackTimeMs)
        lastPlayhead = playhead
        onPlayheadUpdate(playhead)
        maybeSnapToLiveEdge(playhead)
        if (previous != null && engine.isPlaying) calcSeekableTimeRangeAndReportIfNew()
    }

    /** Playhead the playhead triggers were last run up to. */
    private var lastTriggeredPosition: Long? = null

    /** Runs the playhead triggers (cues, ad markers) passed since the last report. */
    fun reportPlaybackPosition(playbackTimeMs: Long) {
        val from = lastTriggeredPosition?.takeIf { it <= playbackTimeMs } ?: playbackTimeMs
        lastTriggeredPosition = playbackTimeMs
        triggerBus.notifyTriggersInPlayheadRange(from..playbackTimeMs)
        cvCueTriggerController?.notifyTriggersInPlayheadRange(from..playbackTimeMs)
    }

    /** Waits for the next tick, unless the item stopped. */
    open suspend fun awaitTicker() {
        if (!stopped) waitForTick()
    }

    suspend fun waitForTick() {
        delay(configuration.tickIntervalFrequency)
    }

    /** Main content position for a playhead position; the same for a stream without stitched ads. */
    open fun getAdjustedPlayhead(currentPlaybackTimeMs: Long): Long = currentPlaybackTimeMs

    open fun onPlayheadUpdate(playheadPosMs: Long) = Unit

    open fun reportSeekableRange(playheadPosMs: Long, mainContentPlaybackTimeMS: Long) = Unit

    /** The tick's hook while an ad plays; the main content's by default. */
    open fun onAdPlayheadChanged(playheadPosMs: Long, mainContentPlaybackTimeMS: Long) =
        reportSeekableRange(playheadPosMs, mainContentPlaybackTimeMS)

    /** The tick's progress report while an ad plays; the main content's by default. */
    open fun createAdPlayheadAction(
        playheadPosMs: Long,
        mainContentPlaybackTimeMS: Long
    ): (PlayerEventListener) -> Unit =
        createPlayheadSeekAction(playheadPosMs, mainContentPlaybackTimeMS) ?: createSeekAction(playheadPosMs, mainContentPlaybackTimeMS)

    /** The progress report for a tick, when the item has its own; null leaves it to [createSeekAction]. */
    open fun createPlayheadSeekAction(
        playheadPosMs: Long,
        mainContentPlaybackTimeMS: Long
    ): ((PlayerEventListener) -> Unit)? = null

    open fun createSeekAction(
        playheadPosMs: Long,
        mainContentPlaybackTimeMS: Long
    ): (PlayerEventListener) -> Unit = { it.onPlaybackProgress(playheadPosMs, mainContentPlaybackTimeMS) }

    /** Reports the seekable range (0 to the duration) when it changed. */
    open fun calcSeekableTimeRangeAndReportIfNew() {
        val range = TimeWindow(duration.coerceAtLeast(0L))
        if (range == timeline) return
        setSeekableRange(range)
        forEachItem { it.onSeekableRangeChanged(range) }
    }

    override fun getPosition(): Long = helioController?.position ?: position2 ?: 0L

    override fun play() {
        helioController?.play()
    }

    override fun pause() {
        helioController?.pause()
        forEachItem { it.onPlaybackPaused() }
    }

    override fun resume() {
        helioController?.play()
    }

    override fun stop() {
        stopped = true
        tickerJob?.cancel()
        helioController?.stop()
        reportPlayerState(PlaybackState.STOPPED)
    }

    override fun release() {
        stop()
        helioController?.let {
            if (!isPlayerReleased) {
                isPlayerReleased = true
                it.release()
            }
        }
        helioController = null
        viewProvider = null
        PlayerResetAction(this).invoke()
    }

    /** Sets the last known playhead; null forgets it. */
    fun setPosition(position: Long?) {
        position2 = position
        lastPlayhead = position
    }

    /** Names this item in log lines and error texts. */
    fun playerLabel(): String = "${javaClass.simpleName}($playbackType)"

    /** [text] with the item's label, for error descriptions. */
    fun decorateText(text: String): String = "$text ${PlayerLabelSupplier(this).invoke()}"

    fun playbackSummary(): String = "state=$playerState position=${getPosition()} duration=$duration"

    fun bufferSummary(): String = "buffered=${helioController?.bufferedDuration ?: 0L}"

    fun trackSummary(): String = "audio=${audioTracks().size} subtitles=${subtitleTracks().size}"

    /** An ad of [adBreak] failed: the listeners get an ad error for it. */
    fun reportFailure(adBreak: AdBreakData, ad: AdData, exception: Exception) {
        forEachItem { it.onAdError(PlayerError(exception::class.java.simpleName, decorateText(exception.message.orEmpty()), false, cause = exception), ad, adBreak) }
    }

    /** A whole ad break failed: the listeners get an ad error with no ad. */
    fun handleAdBreakError(adBreak: AdBreakData, exception: Exception) {
        forEachItem { it.onAdError(PlayerError(exception::class.java.simpleName, decorateText(exception.message.orEmpty()), false, cause = exception), null, adBreak) }
    }

    override fun seekToMainContent(mainContentPositionInMillis: Long, exact: Boolean) {
        val engine = helioController ?: run {
            // Before the engine exists the position is where it will start.
            startPosition = mainContentPositionInMillis
            return
        }
        val controller = seekController
        if (controller != null) {
            // The rules report SEEKING to the listeners themselves.
            controller.seekToPosition(engine, mainContentPositionInMillis, exact, getAdBreaks(), timeline, { playerState = it }, playerEventListeners)
            return
        }
        reportPlayerState(PlaybackState.SEEKING)
        lastSeekPosition = mainContentPositionInMillis
        forEachItem { it.onSeekMainContent(mainContentPositionInMillis) }
        engine.seekTo(mainContentPositionInMillis, exact)
    }

    /** Main content position of the seek in progress; null when none is. */
    private var lastSeekPosition: Long? = null

    /**
     * The engine's seek events: once a seek is processed the listeners hear where it landed, and
     * an item still seeking goes back to playing or paused when the engine is ready.
     */
    fun handleStateEvent(event: StateEvent) {
        val engine = helioController ?: return
        seekController?.let { controller ->
            controller.onSeekEvent(
                event, playerStateHolder, playerState, getAdBreaks(), playerEventListeners,
                lastKnownPlayheadReset = { lastPlayhead = null },
                lastKnownPlayStateCallback = { playerState = it },
                fireAdhocListenersAction = {},
            )
            return
        }
        when (event.state) {
            StateEvent.State.STARTED -> reportPlayerState(PlaybackState.SEEKING)
            StateEvent.State.PROCESSED -> {
                val target = lastSeekPosition ?: engine.position
                lastSeekPosition = null
                forEachItem { it.onSeekProcessed(target, engine.position) }
                if (playerState == PlaybackState.SEEKING && engine.currentPlaybackState == Player.STATE_READY) {
                    reportPlayerState(if (engine.isPlaying) PlaybackState.PLAYING else PlaybackState.PAUSED)
                }
            }
        }
    }

    override fun setSeekQueue(seekQueue: List<Pair<Long, Boolean>>) {
        this.seekQueue = seekQueue
        // Queued seeks run in order; the engine ends at the last one.
        seekQueue.forEach { (position, exact) -> seekToMainContent(position, exact) }
    }

    override fun setVolume(volume: Float) {
        helioController?.setVolume(volume)
    }

    override fun setMuted(muted: Boolean) {
        val engine = helioController ?: return
        if (muted) {
            if (volumeBeforeMute == null) volumeBeforeMute = engine.volume
            engine.setVolume(0f)
        } else {
            engine.setVolume(volumeBeforeMute ?: 1f)
            volumeBeforeMute = null
        }
    }

    override fun selectAudioTrack(audioId: Int) {
        val engine = helioController ?: return
        val track = engine.getTrackInfo().audioTracks.getOrNull(audioId)
            ?: return CvLogger.warn(TAG, message = PrimaryListSupplier(audioId, this))
        pinTrack(engine, track)
    }

    override fun selectSubtitleTrack(subtitleId: Int) {
        val engine = helioController ?: return
        val track = engine.getTrackInfo().textTracks.getOrNull(subtitleId)
            ?: return CvLogger.warn(TAG, message = SecondaryListSupplier(subtitleId, this))
        pinTrack(engine, track)
    }

    /** The engine's track override: enables the track's type and selects just that track. */
    private fun pinTrack(engine: HelioVideoEngine, track: Track) {
        engine.selectVideoTrack(track)
    }

    override fun disableSubtitles() {
        // The engine's track disabling acts on text tracks.
        helioController?.setMuted(true)
    }

    override fun setSubtitleAppearance(appearance: CaptionStyle?) = Unit

    override fun setBitrateLimits(maximumBitrate: Int?, maxResolution: Pair<Int, Int>?, shouldClearBuffer: Boolean) {
        trackLimits.apply(maximumBitrate, maxResolution)
    }

    override fun setAdBreaks(adBreaks: List<AdBreakData>) {
        adBreaksForPlayback = adBreaks
    }

    override fun setAdBreakData(adBreakData: List<AdBreakData>, assetType: PlaybackType) {
        adBreaksForPlayback = adBreakData
    }

    override fun onStartAds() = Unit

    override fun onStopAds() = Unit

    override fun onPauseAds() = Unit

    override fun onResumeAds() = Unit

    override fun onAdsReset() {
        resetAdBreaks()
    }

    // The session controller's side of the item (Player and AdPlaybackListener).

    /** The options the item plays with; new options apply from the next load or open. */
    override var options: PlayerConfiguration
        get() = configuration
        set(value) {
            configuration = value
        }

    override fun applyOptions(options: PlayerConfiguration) {
        this.options = options
    }

    /**
     * Opens the loaded stream with [options]: their start position is where a stream not yet
     * built starts, and the engine plays when they say autoPlay.
     */
    override fun open(options: PlayerConfiguration) {
        applyOptions(options)
        if (helioController == null) {
            options.playbackPosition?.let { startPosition = it }
        } else if (options.autoPlay) {
            play()
        }
    }

    /** Readies the loaded stream without playing it. */
    override fun prepare() {
        helioController?.pause()
    }

    /** An item disabled stops playing; enabling it again resumes. */
    override fun setEnabled(on: Boolean) {
        if (on) resume() else helioController?.pause()
    }

    /** Stops the engine and forgets the stream and its ad breaks. */
    override fun clear() {
        stop()
        mediaPresentation = null
        adBreaksForPlayback = emptyList()
    }

    /** The seek in progress (its target, exact) or, without one, the last queued seek. */
    override val playbackRange: Pair<Long, Boolean>?
        get() = lastSeekPosition?.let { it to true } ?: seekQueue.lastOrNull()

    override val tracks: List<SubtitleTrackInfo>
        get() = subtitleTracks()

    /** The ad breaks to play against; reset first forgets the ones the item had. */
    override fun loadAdBreaks(adBreakData: List<AdBreakData>, assetType: PlaybackType, reset: Boolean) {
        if (reset) onAdsReset()
        setAdBreakData(adBreakData, assetType)
    }

    // Subtitles and ads are drawn by the engine's own views, which this item does not offset or
    // restyle (as setSubtitleAppearance).
    override fun setSubtitleOffset(verticalPositionOffsetInPixels: Int) = Unit

    override fun setAdAppearance(appearance: CaptionStyle?) = Unit

    /** The ad break with [adBreakId], among the stream's ad breaks. */
    open fun findAdBreak(adBreakId: String): AdBreakData? = adBreaksForPlayback.firstOrNull { it.identifier == adBreakId }

    /** The ad breaks the engine is to insert, when the item has any; null plays the stream as it is. */
    open fun createAdsSource(): SignalFetcher? = null

    /** The patcher for the DASH manifest of [response]. */
    open fun createDashPatch(response: PlayoutResponse): ManifestPatcher = PassThroughManifestPatcher()

    /** The ad breaks the item plays against. */
    open fun getAdBreaks(): List<AdBreakData> = adBreaksForPlayback

    /** Whether the item may check for a stall now. */
    open fun getStallDetected(): Boolean = false

    /** Takes the stream's stitched ad breaks in, as the breaks the item plays against. */
    protected inner class AdBreakQueue {
        fun setAdBreaks(adBreaks: List<AdBreakData>) {
            adBreaksForPlayback = adBreaks
        }
    }

    /** Runs the playhead triggers and the client's timed cues over a range of positions. */
    protected inner class CvCueProcessor {
        fun process(range: LongRange) {
            triggerBus.notifyTriggersInPlayheadRange(range)
            cvCueTriggerController?.notifyTriggersInPlayheadRange(range)
        }
    }

    /** An engine event subscription: the event type and its handler, as the engine builder registers them. */
    class EventSubscription<T : Event>(val eventType: Class<T>, val subscription: (T) -> Unit)

    /** A source of monotonic time in milliseconds. */
    fun interface Clock {
        fun now(): Long
    }

    companion object {
        private val TAG: String = PlayerEngineItemImpl::class.java.simpleName

        /** Applies an engine track change to [engine]: its listeners hear the tracks it offers now. */
        fun applyTracksChanged(engine: PlayerEngineItemImpl, tracksChanged: TracksChanged) {
            engine.reportTracks()
        }

        /** The live item's signal look-ahead: 30 s past the playhead. */
        private const val SIGNAL_LOOK_AHEAD_MS = 30_000L
    }

    /**
     * Holds the video caps and applies them to each track selector the engine registers; a change
     * while playing applies at once.
     */
    private class TrackLimits : ObservableCap {
        private val selectors = mutableListOf<DefaultTrackSelector>()
        private var maxBitrate: Int? = null
        private var maxResolution: Pair<Int, Int>? = null

        fun apply(maxBitrate: Int?, maxResolution: Pair<Int, Int>?) {
            this.maxBitrate = maxBitrate
            this.maxResolution = maxResolution
            selectors.forEach(::applyTo)
        }

        private fun applyTo(trackSelector: DefaultTrackSelector) {
            val builder = trackSelector.buildUponParameters()
                .setMaxVideoBitrate(maxBitrate ?: Int.MAX_VALUE)
            val resolution = maxResolution
            if (resolution == null) builder.clearVideoSizeConstraints() else builder.setMaxVideoSize(resolution.first, resolution.second)
            trackSelector.setParameters(builder)
        }

        override fun register(trackSelector: DefaultTrackSelector) {
            selectors += trackSelector
            applyTo(trackSelector)
        }

        override fun unregister(trackSelector: DefaultTrackSelector) {
            selectors -= trackSelector
        }
    }
}

/** The engine's track state, under the name the log suppliers read. */
internal val HelioVideoEngine.trackInfo get() = getTrackInfo()
