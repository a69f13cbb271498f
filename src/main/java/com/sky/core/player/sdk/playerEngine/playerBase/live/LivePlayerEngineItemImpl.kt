/*
 * Runs a live stream player item on top of PlayerEngineItemImpl and switches between a live
 * preroll phase and normal live playback, depending on whether prerollAdBreakManager exists and
 * reports itself active. setAdBreakData picks the ad route. While preroll is active, the ticker,
 * player errors, ad break start and end, and findAdBreak all go through prerollAdBreakManager;
 * otherwise they go through the inherited adBreakManager or adBreakQueue. For client-side
 * insertion, LinearAsyncAdProvider pulls stored SCTE-35 signals from the signal store, asks the
 * first event listener to turn them into ad breaks, and rebuilds the playhead triggers. Seekable
 * range, live offset and progress reach listeners through forEachItem, mostly from coroutines
 * launched in dispatchScope.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase.live

import android.net.Uri
import androidx.annotation.AnyThread
import cl.i_2
import app.download.PlaybackConfig
import app.download.PlayoutResponse
import app.download.toCommonPlaybackType
import ads3.AdBreakData
import ads3.AdData
import com.sky.core.player.addon.common.StreamSpec
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.sdk.addon.networkLayer.NetworkException
import com.sky.core.player.sdk.common.BufferPolicy
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvLogger.LogPriority
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemImpl
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.AdBreakManager2
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.LivePrerollAdBreakManagerImpl
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.LivePrerollAdBreakMapperImpl
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.PlayerPositionProvider
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener
import com.sky.core.player.sdk.trigger.PlayheadTriggerFactory
import com.sky.core.player.sdk.playerEngine.playerBase.live.PlayheadTriggerFilter
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.CvsdkLivePrerollUtil as LivePrerollUtil
import player.scte.ScteSignalManager
import timing.TimeWindow
import errors.InvalidStateException
import ads.preroll.HelioAdBreakData
import dash.patch.ManifestUriSettings
import dash.patch.VariantFilteringPatcher
import app.errors.PlayerError
import com.comcast.helio.ads.AdBreak
import com.comcast.helio.ads.AdSignalBundle
import com.comcast.helio.ads.InsertionMode
import com.comcast.helio.ads.SignalFetcher
import com.comcast.helio.source.dash.patch.ManifestPatcher
import com.comcast.helio.source.dash.patch.PassThroughManifestPatcher
import com.comcast.helio.subscription.AdBreakIdState
import com.comcast.helio.subscription.AdBreakInfo
import com.comcast.helio.subscription.AdIdentifiers
import com.comcast.helio.subscription.PlayerErrorEvent
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.properties.Delegates
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.playerEngine.playerBase.AbstractPlayerEngineItem
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.AdPlacement
import org.kodein.type.TypeReference
import strings.StringDecoder
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Constructor arguments pass straight to PlayerEngineItemImpl; kodein is also used here to resolve
 * the position provider and the SCTE signal store.
 */
internal class LivePlayerEngineItemImpl(
    videoPlayerView: VideoPlayerView,
    capabilities: HardwareCapabilities,
    configuration: PlayerConfiguration,
    playbackType: PlaybackType,
    internalPlaybackEventListener: PlaybackMetricsListener?,
    kodein: DI
) : PlayerEngineItemImpl(videoPlayerView, capabilities, configuration, playbackType, internalPlaybackEventListener, kodein) {

    /**
     * Every non-null assignment launches a liveEdgeDeltaUpdated report, even when the value has
     * not changed; assigning null reports nothing.
     */
    private var lastLiveOffset: Long? by Delegates.observable<Long?>(null) { _, _, newValue ->
        newValue?.let { reportLiveOffset(it) }
    }
    /**
     * Holds the controller's buffered duration from the last updateLiveOffset; its observer lambda
     * is empty, so assigning it has no side effect, and maybeReportLiveOffset only reads it.
     */
    private var livePrerollOffset: Long? by Delegates.observable<Long?>(null) { _, _, _ -> }
    /**
     * Starts at 0L, so the cue ranges built from it begin at 0 until the first preroll tick stores
     * a real playhead; getPosition falls back to it when there is no controller.
     */
    override var livePrerollPlaybackTime: Long? by Delegates.observable<Long?>(0L) { _, _, _ -> }
    /**
     * Clock time of the last live-offset report; because it starts at 0, the first report happens
     * once clock.now() reaches 60000.
     */
    private var lastLiveOffsetUpdateMs = 0L
    /**
     * Resolved at construction through direct, while signalProvider below is resolved lazily on
     * first access.
     */
    private val csaiAdProvider: PlayerPositionProvider = kodein.direct.instance()
    private val signalProvider: ScteSignalManager by kodein.instance()
    /**
     * Set only by setAdBreakData for preroll-only ad data and never reset in this class;
     * isActive() on it decides the preroll mode everywhere.
     */
    private var prerollAdBreakManager: AdBreakManager2? = null

    /**
     * Example: timeline.start 100000 gives a threshold of 70000, so a playhead at 60000 jumps to
     * 100000 while 80000 stays put; nothing happens once stopped or before playback has started
     * without finishing.
     */
    override fun maybeSnapToLiveEdge(playheadPosMs: Long) {
        if (isStopped().not()) {
            val snapThresholdMs = timeline.start - 30000L
            if (playerStateHolder.hasPlayingWithoutFinish && playheadPosMs < snapThresholdMs) {
                seekToMainContent(timeline.start)
            }
        }
    }

    /**
     * Feeds the cue processor the range from the last preroll playback time to the current
     * playhead; when the playhead is below that start, the LongRange is empty, and a null start
     * skips processing.
     */
    override fun reportSeekableRange(playheadPosMs: Long, mainContentPlaybackTimeMS: Long) {
        livePrerollPlaybackTime?.let { playHeadOffset ->
            cvCueProcessor.process(playHeadOffset..playheadPosMs)
        }
    }

    /**
     * Same cue range as reportSeekableRange, used while an ad is playing.
     */
    override fun onAdPlayheadChanged(playheadPosMs: Long, mainContentPlaybackTimeMS: Long) {
        livePrerollPlaybackTime?.let { playHeadOffset ->
            cvCueProcessor.process(playHeadOffset..playheadPosMs)
        }
    }

    /**
     * The manager is finished before listeners hear onLivePrerollEnded; the seekable window is
     * then recomputed asynchronously on dispatchScope.
     */
    override fun onLivePrerollCompleted(event: AdBreakIdState) {
        prerollAdBreakManager?.finish()
        forEachItem { listener -> listener.onLivePrerollEnded() }
        calcSeekableTimeRangeAndReportIfNew()
    }

    /**
     * Both the ad break manager and the signal store are cleared first, so with CSAI the returned
     * list is whatever adBreakManager holds after clear(); otherwise adBreaksForPlayback is
     * returned.
     */
    override fun resetAdBreaks(): List<AdBreakData> {
        adBreakManager.clear()
        signalProvider.clear()
        return if (isCsaiEnabled) adBreakManager.adBreaks else adBreaksForPlayback
    }

    /**
     * During preroll only the preroll playhead is tracked, and checkTicker and live-offset updates
     * are skipped until the preroll ends.
     */
    override suspend fun runTicker() {
        if (isStopped()) return
        if (isLivePrerollActive()) {
            livePrerollPlaybackTimeChanged()
            return
        }
        checkTicker()
        updateLiveOffset()
    }

    private suspend fun updateLiveOffset() {
        // The buffered duration is read inside the player's dispatcher; it is null without a
        // controller, and maybeReportLiveOffset then returns early.
        livePrerollOffset = withContext(dispatchScope.coroutineContext) {
            helioController?.bufferedDuration
        }
        maybeReportLiveOffset()
    }

    /**
     * Create a patched source for the livepreroll player
     */
    private fun createPatchedSourceWrapper(
        patcher: ManifestPatcher,
        playbackType: CommonPlaybackType,
        variant: StreamSpec
    ): VariantFilteringPatcher = VariantFilteringPatcher(
        patcher,
        playbackType,
        variant
    )

    /**
     * Builds the seekable window, reporting only the controller duration during preroll and
     * otherwise a window derived from the current media item.
     */
    @AnyThread
    private fun calcLivePlayhead(): TimeWindow {
        if (isLivePrerollActive()) return TimeWindow(helioController?.duration ?: 0L)

        val playhead = helioController?.currentMediaItem
        if (playhead != null) {
            // With an empty timeline, a media item of positive length and a positive
            // liveEdgeOffsetMs past the item's end, the controller is nudged by seekForward(-10)
            // before the window is built, e.g. start 0, end 5000, offset 8000.
            if (timeline.getDurationMs() == 0L && playhead.length > 0L && liveEdgeOffsetMs > 0L &&
                liveEdgeOffsetMs + playhead.start > playhead.end
            ) {
                helioController?.seekForward(-10L)
            }
            // The window start is pushed 60000 ms past the item start when the item is long
            // enough. Example: start 0, end 300000 gives a window from 60000 to 300000, while
            // start 0, end 30000 keeps the start at 0.
            return TimeWindow(
                if (playhead.start + 60000L > playhead.end) playhead.start else {
                    if (playhead.start > playhead.end) playhead.end - 1 else playhead.start + 60000L
                },
                playhead.end,
                playhead.streamStartTimeMs
            )
        }
        // Without a current media item the existing timeline is returned, so
        // calcSeekableTimeRangeAndReportIfNew sees no change.
        return timeline
    }

    private fun reportLiveOffset(playhead: Long) {
        // Called from the lastLiveOffset observer; listeners are notified from a coroutine on
        // dispatchScope rather than on the caller's thread.
        dispatchScope.launch {
            forEachItem { listener -> listener.liveEdgeDeltaUpdated(playhead) }
        }
    }

    private fun maybeReportLiveOffset() {
        val bufferedDuration = livePrerollOffset ?: return
        val now = clock.now()
        // Rate limit how often the live offset is reported
        if (now - lastLiveOffsetUpdateMs >= 60000L) {
            lastLiveOffsetUpdateMs = now
            lastLiveOffset = bufferedDuration
        }
    }

    /**
     * True only for a timeshift-enabled stream spec on a linear type with the INFINITE DVR window
     * mode; createDashPatch uses it to decide whether to patch the manifest.
     */
    private fun isLinearInfinite(variant: StreamSpec, type: CommonPlaybackType): Boolean =
        variant is StreamSpec.TimeshiftEnabled && type.isLinear() &&
                (configuration.dvrWindowMode == BufferPolicy.INFINITE)

    /**
     * Create a patcher which rewrites matching live manifest URLs
     */
    private fun createDashPatcher(
        playbackType: CommonPlaybackType,
        variant: StreamSpec
    ): ManifestPatcher {
        // The URI is lowercased before matching a fixed marker; matching manifest URIs are rebuilt
        // by buildLiveManifestUri, and all others pass through unchanged.
        val defaultMpdUrlInterceptor: (Uri, Boolean) -> Uri = { uri, hasPatchedManifest ->
            if (uri.toString().lowercase().contains(i_2.a(20820))) {
                buildLiveManifestUri(
                    hasPatchedManifest,
                    uri.toString(),
                    playbackType,
                    variant
                )
            } else uri
        }

        // The settings, with the interceptor, go to a DI factory keyed on ManifestUriSettings,
        // which yields the actual patcher.
        return ManifestUriSettings(true, defaultMpdUrlInterceptor)
            .let {
                kodein.direct.instance<ManifestUriSettings, ManifestPatcher>(arg = it)
            }

    }

    // Lets the stall checker take live preroll into account.
    override fun canCheckStall(): Boolean = stallChecker.canCheckStall(
        playerState,
        mediaPresentation?.playbackType,
        isLivePrerollActive()
    )

    private fun reportLivePrerollError(
        currentLivePrerollAdBreakAdPair: Pair<AdBreakData, AdData>?,
        exception: Exception
    ) {
        // An InvalidStateException is the stall case raised in livePrerollPlaybackTimeChanged, and
        // it picks a different error code and a decorated description.
        val illegalStateException = exception is InvalidStateException
        val error = if (illegalStateException) {
            i_2.a(17895)
        } else {
            i_2.a(17896)
        }
        val description =
            if (illegalStateException) decorateText(i_2.a(17897)) else i_2.a(
                17898
            )
        // Without a current ad break and ad pair, nothing is reported to listeners.
        if (currentLivePrerollAdBreakAdPair != null) {
            val (adBreak, adData) = currentLivePrerollAdBreakAdPair
            forEachItem { listener -> listener.onAdError(PlayerError(error, description, false, cause = exception), adData, adBreak) }
        }
    }

    /**
     * Returns true to claim the error only while preroll is active; otherwise it returns false
     * without touching the error.
     */
    override fun handlePlayerError(event: PlayerErrorEvent): Boolean =
        if (isLivePrerollActive()) {
            val exception = event.error.exception
            handleLivePrerollError(exception)
            true
        } else false

    override fun onAdBreakEnded(event: AdIdentifiers) {
        // The base handling runs first; during preroll the manager's selection is then cleared
        // with null.
        super.onAdBreakEnded(event)
        if (isLivePrerollActive()) {
            prerollAdBreakManager?.selectAdBreakAndAd(null)
        }
    }

    override fun onAdBreakStarted(event: AdBreakInfo) {
        // During preroll the base ad break handling is skipped entirely after reporting the start.
        if (isLivePrerollActive()) {
            reportAdBreakStarted(event)
            onLivePrerollAdBreakStarted(event)
            return
        }
        super.onAdBreakStarted(event)
    }

    private fun onLivePrerollAdBreakStarted(event: AdBreakInfo) {
        // The seekable window is refreshed first; listeners get onAdStarted only when the manager
        // resolves the event's break and ad ids to data.
        calcSeekableTimeRangeAndReportIfNew()
        prerollAdBreakManager?.let { manager ->
            manager.selectAdBreakAndAd(Pair(event.adBreakId, event.adId))?.let { (adBreak, ad) ->
                forEachItem { listener -> listener.onAdStarted(ad, adBreak) }
            }
        }
    }

    // Recreates the player in order to recover from a bad state
    override fun attemptLivePrerollRecovery() {
        if (!isLivePrerollActive()) return

        // Runs on dispatchScope. The volume is captured before stop so it can be reapplied to the
        // new controller. The controller is marked released, released and nulled so preparePlayer
        // builds a fresh one, and the preroll data is re-consumed before preparing. Failures are
        // logged and not rethrown.
        dispatchScope.launch {
            try {
                val volume = helioController?.volume
                stop()
                helioController?.let {
                    isPlayerReleased = true
                    it.release()
                }
                helioController = null
                livePrerollSetUpData = getLivePrerollAdBreakData()
                preparePlayer()
                volume?.let {
                    helioController?.setVolume(it)
                }
            } catch (e: Exception) {
                CvLogger.error(
                    i_2.a(20809),
                    e
                ) { "Live preroll recovery failed" }
            }
        }
    }

    /**
     * Handle a playback error during live preroll
     */
    private fun handleLivePrerollError(exception: Exception) {
        CvLogger.debug(i_2.a(17888), message = { exception.message })
        // The current ad is completed before the pair is read for the error report; the generic
        // error handling runs even when there is no preroll manager.
        prerollAdBreakManager?.let { manager ->
            manager.onAdCompleted()
            reportLivePrerollError(manager.getCurrentAdBreakAndAd(), exception)
        }
        handlePlaybackError(exception, true)
    }

    /**
     * False when no preroll manager has been created.
     */
    private fun isLivePrerollActive(): Boolean = prerollAdBreakManager?.isActive() == true

    /**
     * The playhead is read inside the player's dispatcher to stay thread safe.
     */
    private suspend fun livePrerollPlaybackTimeChanged() {
        // Skipped once stopped, so no progress reaches listeners after stop.
        if (isStopped()) return

        val playhead = withContext(dispatchScope.coroutineContext) {
            helioController?.position ?: 0L
        }

        // A stalled playhead is reported as a preroll error with an InvalidStateException, but the
        // tick still goes on to report progress.
        if (canCheckStall() && checkPlayhead(playhead)) {
            handleLivePrerollError(InvalidStateException())
        }

        // Actions are queued in order, with ad progress only when the manager returns a placement
        // for this playhead, then playback progress, and are all dispatched from a single launch.
        val livePrerollConsumer = ArrayList<(PlayerEventListener) -> Unit>()
        val adBreakProgress = prerollAdBreakManager?.getAdPlaybackInfo(playhead)
        if (adBreakProgress != null) {
            livePrerollConsumer.add(ConfigureAction(adBreakProgress))
        }

        livePrerollConsumer.add { listener -> listener.onPlaybackProgress(playhead) }

        // Stored before the dispatch, so getPosition and the cue ranges already see the new
        // playhead.
        livePrerollPlaybackTime = playhead
        dispatchScope.launch {
            livePrerollConsumer.forEach { forEachItem(it) }
        }
    }

    private fun buildLiveManifestUri(
        hasPatchedManifest: Boolean,
        url: String,
        playbackType: CommonPlaybackType,
        variant: StreamSpec
    ): Uri {
        // A patched manifest asks for a two-minute window and an unpatched one for the full event.
        val duration = if (hasPatchedManifest) StreamSpec.WindowDuration.TwoMinutes
        else StreamSpec.WindowDuration.FullEvent

        val session = mediaPresentation?.session
        // For a resumed session the patched case uses the resumed stream URL and the unpatched
        // case the original session's URL; any other session uses the intercepted URL.
        val streamUrl = if (session is PlaybackConfig.StreamSession.ResumedSession) {
            if (hasPatchedManifest) session.streamUrl
            else session.originalSession.streamUrl
        } else {
            url
        }

        // The spec is rebuilt for the chosen URL, keeping the variant's video codec and color
        // space, and then resolved for the chosen window duration.
        val variantState = StreamSpec.factory.create(
            streamUrl,
            playbackType,
            variant.vcodec,
            variant.colorSpace
        )

        return Uri.parse(variantState.resolveUrl(duration))
    }

    override fun createDashPatch(response: PlayoutResponse): ManifestPatcher {
        val playbackType = response.playbackType.toCommonPlaybackType()
        // The response's stream spec, as the playout extensions' buildPlayerOptions makes it.
        val variant = StreamSpec.factory.create(response.session.streamUrl, playbackType)
        val isInfinite = isLinearInfinite(variant, playbackType)
        // An active preroll manager plus infinite buffering wraps the DASH patcher in variant
        // filtering. Infinite alone uses the bare patcher, and anything else uses
        // PassThroughManifestPatcher.
        return when {
            // Only the manager's presence is checked here, not isActive(), so a finished preroll
            // manager still selects the wrapped patcher.
            prerollAdBreakManager != null && isInfinite -> {
                val patcher = createDashPatcher(playbackType, variant)
                VariantFilteringPatcher(patcher, playbackType, variant)
            }

            isInfinite -> {
                createDashPatcher(playbackType, variant)
            }

            else -> {
                PassThroughManifestPatcher()
            }
        }
    }

    /**
     * Seek progress carries only the playhead position.
     */
    override fun createSeekAction(
        playheadPosMs: Long,
        mainContentPlaybackTimeMS: Long
    ): (PlayerEventListener) -> Unit = { listener -> listener.onPlaybackProgress(playheadPosMs) }

    /**
     * Ad playhead progress carries both the playhead and the main content time.
     */
    override fun createAdPlayheadAction(
        playheadPosMs: Long,
        mainContentPlaybackTimeMS: Long
    ): (PlayerEventListener) -> Unit = { listener -> listener.onPlaybackProgress(playheadPosMs, mainContentPlaybackTimeMS) }

    @AnyThread
    override fun getPosition(): Long = helioController?.position ?: livePrerollPlaybackTime ?: 0

    /**
     * Each call creates a new provider instance bound to this item.
     */
    override fun createAdsSource(): SignalFetcher = LinearAsyncAdProvider()

    /**
     * An inner class so that it can reach csaiAdProvider, helioController and
     * processLiveCSAIAdBreaks.
     */
    inner class LinearAsyncAdProvider : SignalFetcher {
        override suspend fun fetchSignals(): List<AdBreak> {
            // Without a position (no engine yet) there is nothing to fetch ads for.
            val position = csaiAdProvider.obtainPlayerPosition(helioController) ?: return emptyList()
            return processLiveCSAIAdBreaks(position)
        }

        override val insertionMode: InsertionMode
            get() = InsertionMode.REPLACE
    }

    private suspend fun processLiveCSAIAdBreaks(playerPosition: Long): List<AdBreak> {
        // Needs at least one listener and uses only the first; with no listeners no ad breaks are
        // fetched.
        val eventConsumer = playerEventListeners.firstOrNull() ?: return emptyList()
        return with(adBreakManager) {
            // Stubs built from every signal in the timeline are set before the look-ahead signals
            // are removed and processed, and only the latter are returned.
            setStubAdBreaks(processAllSignals(eventConsumer, playerPosition))
            processNewSignals(eventConsumer, playerPosition)
        }
    }

    private suspend fun processAllSignals(
        eventConsumer: PlayerEventListener,
        currentTimeInMillis: Long
    ): List<AdBreakData> {
        val result = mutableListOf<AdBreakData>()
        // Signals are only looked up here, not removed, so processNewSignals can still consume
        // them.
        val signals = signalProvider.findSignalsInRange(
            Pair(
                timeline.start,
                timeline.end
            )
        )
        val internalAdBreaks = signals.map {
            try {
                // The third argument is false here, unlike the call in processNewSignals. A
                // NetworkException is reported to the listener and yields no breaks for that
                // signal, while other exceptions propagate.
                eventConsumer.getAdBreaksForScte35(it, currentTimeInMillis, false)
            } catch (e: NetworkException) {
                val playbackType = mediaPresentation?.playbackType ?: PlaybackType.Linear
                eventConsumer.onPlaybackException(e, playbackType, i_2.a(17891))
                emptyList()
            }
        }.flatten()
        result.addAll(internalAdBreaks)
        return result
    }

    override fun onAdSignal(signal: AdSignalBundle) {
        // The store keeps the new signals and answers which of them are new.
        val entries = signalProvider.addSignals(signal.entries)
        CvLogger.logWithPriority(
            if (entries.isEmpty()) LogPriority.VERBOSE else LogPriority.DEBUG,
            i_2.a(17909),
            message = { entries.toString() }
        )
    }

    private suspend fun processNewSignals(
        eventConsumer: PlayerEventListener,
        currentTimeInMillis: Long
    ): List<AdBreak> {
        val adBreaks = mutableListOf<AdBreak>()
        // Example: position 100000 with signalLookAheadMs 30000 removes the signals in the pair
        // 100000 to 130000, so each signal is processed once.
        val signals = signalProvider.removeSignalsInRange(
            Pair(
                currentTimeInMillis,
                signalLookAheadMs + currentTimeInMillis
            )
        )

        val signals3AdBreaks = signals.map { signal ->
            val signalAdBreaks = try {
                eventConsumer.getAdBreaksForScte35(
                    signal,
                    currentTimeInMillis
                )
            } catch (e: NetworkException) {
                val playbackType = mediaPresentation?.playbackType ?: PlaybackType.Linear
                eventConsumer.onPlaybackException(
                    e,
                    playbackType,
                    i_2.a(17894)
                )
                emptyList()
            }
            val processedAdBreaks = adBreakManager.processAdBreaks(
                signalAdBreaks,
                signal
            )
            // Inside the loop, after each signal, the playhead triggers are stripped and rebuilt
            // from the manager's full ad break list.
            val triggers = triggerBus.triggers
            triggers.removeAll(PlayheadTriggerFilter.instance::isPlayheadTrigger)
            triggerBus.addTriggers(
                PlayheadTriggerFactory.toTriggers(
                    PlaybackType.isLive(mediaPresentation?.playbackType),
                    playerEventListeners,
                    adBreakManager.adBreaks
                )
            )
            return@map processedAdBreaks
        }

        adBreaks.addAll(signals3AdBreaks.flatten())
        return adBreaks
    }

    /**
     * Hands over the preroll ad breaks through the manager's consumeAdBreaks, as
     * attemptLivePrerollRecovery does when rebuilding the player.
     */
    override fun getLivePrerollAdBreakData(): HelioAdBreakData? = prerollAdBreakManager?.consumeAdBreaks()

    override fun setAdBreakData(adBreakData: List<AdBreakData>, assetType: PlaybackType) {
        // Checked in order: preroll-only data creates the preroll manager, then CSAI feeds
        // adBreakManager, and otherwise the stream queue gets the data. A later non-preroll call
        // leaves an existing preroll manager in place.
        when {
            LivePrerollUtil.isPrerollOnly(adBreakData, assetType) -> {
                CvLogger.debug(
                    i_2.a(17912),
                    message = { "Live preroll ad breaks detected" }
                )
                prerollAdBreakManager = LivePrerollAdBreakManagerImpl(
                    LivePrerollAdBreakMapperImpl(this::handleAdBreakError, this::reportFailure)
                ).apply {
                    adBreaks = adBreakData
                }
            }

            isCsaiEnabled -> {
                CvLogger.debug(
                    i_2.a(17913),
                    message = {
                        i_2.a(20442) + isCsaiEnabled + i_2.a(
                            20443
                        )
                    }
                )
                adBreakManager.adBreaks = adBreakData
            }

            else -> {
                CvLogger.debug(
                    i_2.a(17914),
                    message = { "Using stream ad breaks" }
                )
                adBreakQueue.setAdBreaks(adBreakData)
            }
        }
    }

    override fun calcSeekableTimeRangeAndReportIfNew() {
        // Computed on dispatchScope, and listeners are notified only when the new window is not
        // equal to the stored one.
        dispatchScope.launch {
            val newTimeline = calcLivePlayhead()
            if (newTimeline != timeline) {
                timeline = newTimeline
                forEachItem { listener -> listener.onSeekableRangeChanged(timeline) }
            }
        }
    }

    companion object {}

    override fun findAdBreak(adBreakId: String): AdBreakData? {
        // Lookups go to the preroll manager only while it is active.
        return if (isLivePrerollActive()) {
            prerollAdBreakManager?.findAdBreak(adBreakId)
        } else {
            adBreakManager.findAdBreak(adBreakId)
        }
    }

    override fun setAdBreaks(adBreaks: List<AdBreakData>) {
        // Always goes to the stream queue, whatever the ad mode.
        adBreakQueue.setAdBreaks(adBreaks)
    }

  /**
   * Non-null changes trigger onPlayheadUpdate; repeated or null values are ignored.
   */
  private var currentPlayheadPosition: Long? by LongPropertyObserver(this, null)

  /**
   * Non-null changes are forwarded to the debug view as latency.
   */
  private var currentPlayheadPosition2: Long? by DebugViewPositionObserver(this, null)

  /**
   * Drives setLive through AdBreakProgressObserver; only this class can assign it.
   */
  private var liveAdBreakProgressTracker: Long? by AdBreakProgressObserver(this, null)
    private set

  /**
   * Forwards to handleAdBreakError, matching the signature passed to the preroll mapper.
   */
  class ErrorHandlerReference(private val receiver: LivePlayerEngineItemImpl) : Function2<AdBreakData, Exception, Unit> {
    override fun invoke(data: AdBreakData, ex: Exception) {
      receiver.handleAdBreakError(data, ex)
    }
  }

  /**
   * Forwards to reportFailure with the ad break, ad and exception.
   */
  class ErrorEventHandlerReference(private val receiver: LivePlayerEngineItemImpl) : Function3<AdBreakData, AdData, Exception, Unit> {
    override fun invoke(data: AdBreakData, ad: AdData, ex: Exception) {
      receiver.reportFailure(data, ad, ex)
    }
  }

  class SessionStateAction(private val item: LivePlayerEngineItemImpl) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      // Reads the item's timeline when invoked, not when constructed.
      listener.onSeekableRangeChanged(item.timeline)
    }
  }

  class ResumeSessionAction(private val adData: AdData, private val adBreakData: AdBreakData) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onAdStarted(adData, adBreakData)
    }
  }

  /**
   * A single shared instance that tells listeners playback was reset.
   */
  object StopPlayerAction : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onPlaybackReset()
    }
  }

  class ExceptionMessageSupplier(private val exception: Exception) : Function0<String> {
    override fun invoke(): String {
      // The message is a decoded prefix followed by the exception's string form, built only when
      // invoked.
      return StringDecoder.decode(20854) + exception
    }
  }

  class ListMessageSupplier(private val list: List<Pair<Long, String>>) : Function0<String> {
    override fun invoke(): String {
      // The message is a decoded prefix followed by the list's string form.
      return StringDecoder.decode(20856) + list
    }
  }

  /**
   * A type token for resolving the SCTE signal store type.
   */
  private class LiveEngineTypeToken : TypeReference<ScteSignalManager>()

  private class LongPropertyObserver(
    private val item: LivePlayerEngineItemImpl,
    initialValue: Long?
  ) : ObservableProperty<Long?>(initialValue) {

    /**
     * Reports only a non-null value that differs from the previous one.
     */
    override fun afterChange(property: KProperty<*>, oldValue: Long?, newValue: Long?) {
      var value: Long? = null
      val oldVal = oldValue

      var changedVal = newValue

      if (changedVal != null && oldVal != changedVal) {
        value = changedVal
      }

      if (value != null) {
        item.onPlayheadUpdate(value)
      }
    }
  }

  private class DebugViewPositionObserver(
    private val item: LivePlayerEngineItemImpl,
    initialValue: Long?
  ) : ObservableProperty<Long?>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Long?, newValue: Long?) {
      val latestProgramPos = newValue
      val oldVal = oldValue

      // Null values and repeats are not forwarded.
      if (latestProgramPos != null && (oldVal == null || latestProgramPos != oldVal)) {
        item.debugView?.onLatency(latestProgramPos)
      }
    }
  }

  private class AdBreakProgressObserver(
    private val item: LivePlayerEngineItemImpl,
    initialValue: Long?
  ) : ObservableProperty<Long?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Long?, newValue: Long?) {
      val currentTime = newValue
      val previousTime = oldValue

      // Only reports once both values are known and playback is not rebuffering
      if (!item.isRebuffering && previousTime != null && currentTime != null) {
        // Example: no active preroll, time moving from 5000 to 6000 and state PLAYING gives
        // setLive(true); a time that does not increase gives setLive(false).
        val shouldActivate = item.prerollAdBreakManager?.isActive() != true && currentTime > previousTime && item.playerState == PlaybackState.PLAYING

        item.setLive(shouldActivate)
      }
    }
  }

  /**
   * Each invocation decodes the string again.
   */
  private object NestedStringSupplier : Function0<String> {
    override fun invoke(): String {
      return StringDecoder.decode(19310)
    }
  }

  private object NameSupplier : Function0<String> {
    override fun invoke(): String {
      return StringDecoder.decode(20580)
    }
  }

  private object ConstantLabelSupplier : Function0<String> {
    override fun invoke(): String {
      return StringDecoder.decode(20392)
    }
  }


    /**
     * Carries one ad placement and reports its ad and break positions as ad progress;
     * livePrerollPlaybackTimeChanged queues it before playback progress.
     */
    internal class ConfigureAction(private val placement: AdPlacement) :
    Function1<PlayerEventListener, kotlin.Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onAdProgress(placement.adPositionMillis, placement.adBreakPositionMillis, placement.ad, placement.adBreak)
    }
  }

  /**
   * Reports the stored position as playback progress, as SeekTimeAction and SeekOffsetAction also
   * do.
   */
  private class SeekToPositionAction(private val position: Long) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onPlaybackProgress(position)
    }
  }

  private class SeekTimeAction(private val position: Long) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onPlaybackProgress(position)
    }
  }

  private class SeekOffsetAction(private val position: Long) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onPlaybackProgress(position)
    }
  }

  /**
   * Wraps any listener lambda as a named function object.
   */
  class ActionWrapper(private val action: (PlayerEventListener) -> Unit) :
    (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
      action.invoke(listener)
    }
  }

  private class DashPatchTypeToken : TypeReference<ManifestPatcher>()

  // Dispatches each preroll action to the listeners.
  private fun runPrerollActions(actions: List<(PlayerEventListener) -> Unit>) {
    /**
     * Each action is wrapped and sent to every listener through forEachItem, in list order.
     */
    actions.forEach {
      forEachItem(ActionWrapper(it))
    }
  }

  /**
   * A type token for the settings type that keys the manifest patcher factory.
   */
  private class TypeTokenB : TypeReference<ManifestUriSettings>()
}
