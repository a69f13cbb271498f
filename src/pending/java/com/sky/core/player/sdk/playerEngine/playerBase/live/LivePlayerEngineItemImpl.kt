@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.playerEngine.playerBase.live

import android.net.Uri
import androidx.annotation.L_2
import cl.i_2
import app.download.PlaybackConfig
import app.download.PlayoutResponse
import playout.toCommonPlaybackType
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
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.DefaultLivePrerollAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.LivePrerollAdBreakManager
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.LivePrerollErrorHandlers
import com.sky.core.player.sdk.playerEngine.playerBase.csaiadprovider.PlayerPositionProvider
import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener
import com.sky.core.player.sdk.trigger.PlayheadTriggerFactory
import com.sky.core.player.sdk.playerEngine.playerBase.live.PlayheadTriggerFilter
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.LivePrerollUtil
import com.sky.core.player.sdk.util.prepareSession
import player.scte.ScteSignalManager
import timing.TimeWindow
import errors.InvalidStateException
import ads.preroll.HelioAdBreakData
import dash.patch.ManifestUriSettings
import dash.patch.VariantFilteringPatcher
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

internal class LivePlayerEngineItemImpl(
    videoPlayerView: VideoPlayerView,
    capabilities: HardwareCapabilities,
    configuration: PlayerConfiguration,
    playbackType: PlaybackType,
    internalPlaybackEventListener: PlaybackMetricsListener?,
    kodein: DI
) : PlayerEngineItemImpl(videoPlayerView, capabilities, configuration, playbackType, internalPlaybackEventListener, kodein) {

    /**
     * Every non-null assignment launches a report, even when the value is unchanged. Assigning
     * null reports nothing.
     */
    private var lastLiveOffset: Long? by Delegates.observable<Long?>(null) { _, _, newValue ->
        newValue?.let { reportLiveOffset(it) }
    }
    private var livePrerollOffset: Long? by Delegates.observable<Long?>(null) { _, _, _ -> }
    override var livePrerollPlaybackTime: Long? by Delegates.observable<Long?>(0L) { _, _, _ -> }
    /**
     * Starting at 0 lets the first check pass as soon as clock.now() reaches 60000.
     */
    private var lastLiveOffsetUpdateMs = 0L
    private val csaiAdProvider: PlayerPositionProvider = kodein.direct.instance()
    private val signalProvider: ScteSignalManager by kodein.instance()
    private var adBreakManager: LivePrerollAdBreakManager? = null

    override fun maybeSnapToLiveEdge(playheadPosMs: Long) {
        if (isStopped().not()) {
            // The threshold is 30 s before the window start. With start 600000, a playhead at
            // 560000 seeks to 600000 and one at 580000 stays.
            val snapThresholdMs = timeline.startTimeMs - 30000L
            if (playerStateHolder.isLiveEdgeSnappingEnabled() && playheadPosMs < snapThresholdMs) {
                seekToMainContent(timeline.startTimeMs)
            }
        }
    }

    override fun onMainContentPlayheadChanged(playheadPosMs: Long) {
        // Cues are processed from the last preroll time up to the playhead. A null value processes
        // nothing, and a playhead below the start gives an empty range.
        livePrerollPlaybackTime?.let { playHeadOffset ->
            cvCueProcessor.process(playHeadOffset..playheadPosMs)
        }
    }

    override fun onAdPlayheadChanged(playheadPosMs: Long, mainContentPlaybackTimeMS: Long) {
        livePrerollPlaybackTime?.let { playHeadOffset ->
            cvCueProcessor.process(playHeadOffset..playheadPosMs)
        }
    }

    /**
     * The manager finishes before listeners hear the preroll ended. The seekable range is then
     * recalculated.
     */
    override fun onLivePrerollCompleted(event: com.comcast.helio.subscription.L_2) {
        adBreakManager?.finish()
        forEachItem { listener -> listener.onLivePrerollEnded() }
        calcSeekableTimeRangeAndReportIfNew()
    }

    override fun resetAdBreaks(): List<AdBreakData> {
        // Both the CSAI manager and the signal store are cleared whether or not CSAI is enabled.
        csaiAdBreakManager.clear()
        signalProvider.clear()
        return if (isCsaiEnabled) csaiAdBreakManager.getAllAdBreaks() else streamAdBreaks.adBreaks
    }

    override suspend fun runTicker() {
        if (isStopped()) return
        // While preroll is active only the preroll time is updated. checkTicker and live offset
        // updates are skipped.
        if (isLivePrerollActive()) {
            livePrerollPlaybackTimeChanged()
            return
        }
        checkTicker()
        updateLiveOffset()
    }

    private suspend fun updateLiveOffset() {
        livePrerollOffset = withContext(dispatchScope.coroutineContext) {
            helioController?.l()
        }
        maybeReportLiveOffset()
    }

    /**
     * Create a patched source for the livepreroll player
     */
    private fun createPatchedSourceWrapper(
        patcher: com.comcast.helio.source.dash.patch.a_2,
        playbackType: CommonPlaybackType,
        variant: StreamSpec
    ): VariantFilteringPatcher = VariantFilteringPatcher(
        patcher,
        playbackType,
        variant
    )

    @L_2
    private fun calcLivePlayhead(): TimeWindow {
        // During live preroll the window is built from k() alone, or 0 with no controller.
        if (isLivePrerollActive()) return TimeWindow(helioController?.k() ?: 0L)

        val playhead = helioController?.m()
        if (playhead != null) {
            // Only runs while the current timeline has zero duration, b() and liveEdgeOffsetMs are
            // positive, and liveEdgeOffsetMs + d() goes past c().
            if (timeline.durationMs == 0L && playhead.b() > 0L && liveEdgeOffsetMs > 0L &&
                liveEdgeOffsetMs + playhead.d() > playhead.c()
            ) {
                helioController?.a(-10L)
            }
            return TimeWindow(
                if (playhead.d() + 60000L > playhead.c()) playhead.d() else {
                    if (playhead.d() > playhead.c()) playhead.c() - 1 else playhead.d() + 60000L
                },
                playhead.c(),
                playhead.e()
            )
        }
        // With no controller the current timeline is returned, so
        // calcSeekableTimeRangeAndReportIfNew sees no change and reports nothing.
        return timeline
    }

    private fun reportLiveOffset(playhead: Long) {
        dispatchScope.launch {
            forEachItem { listener -> listener.onLiveOffsetChanged(playhead) }
        }
    }

    private fun maybeReportLiveOffset() {
        // A null offset returns before the timestamp changes, so the next non-null value is
        // checked against the old time.
        val bufferedDuration = livePrerollOffset ?: return
        val now = clock.now()
        // Rate limit how often the live offset is reported
        if (now - lastLiveOffsetUpdateMs >= 60000L) {
            lastLiveOffsetUpdateMs = now
            lastLiveOffset = bufferedDuration
        }
    }

    /**
     * Infinite needs all three: a timeshift variant, linear playback and the INFINITE buffer
     * policy.
     */
    private fun isLinearInfinite(variant: StreamSpec, type: CommonPlaybackType): Boolean =
        variant is StreamSpec.TimeshiftEnabled && type.isLinear() &&
                (options.bufferPolicy == BufferPolicy.INFINITE)

    /**
     * Create a patcher which rewrites matching live manifest URLs
     */
    private fun createDashPatcher(
        playbackType: CommonPlaybackType,
        variant: StreamSpec
    ): com.comcast.helio.source.dash.patch.a_2 {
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

        return ManifestUriSettings(true, defaultMpdUrlInterceptor)
            .let {
                // The patcher is resolved from DI with these settings as its argument.
                kodein.direct.instance(arg = it)
            }

    }

    // Lets the stall checker take live preroll into account.
    override fun canCheckStall(): Boolean = stallChecker.canCheckStall(
        playerState,
        mediaPresentation?.getPlaybackType(),
        isLivePrerollActive()
    )

    private fun reportLivePrerollError(
        currentLivePrerollAdBreakAdPair: Pair<AdBreakData, AdData>?,
        exception: Exception
    ) {
        // InvalidStateException is what stall detection during preroll raises, so stalls get their
        // own error and description.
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
        // Listeners get no ad error without a current break and ad pair. The caller still runs
        // handlePlaybackError.
        if (currentLivePrerollAdBreakAdPair != null) {
            val (adBreak, adData) = currentLivePrerollAdBreakAdPair
            forEachItem { listener -> listener.onAdError(error, description, exception, adData, adBreak) }
        }
    }

    /**
     * Errors are claimed only during live preroll.
     */
    override fun handlePlayerError(event: com.comcast.helio.subscription.d0_2): Boolean =
        if (isLivePrerollActive()) {
            val exception = event.f().a()
            handleLivePrerollError(exception)
            true
        } else false

    override fun onAdBreakEnded(event: com.comcast.helio.subscription.e_2) {
        // The base handling runs first, then the preroll selection is cleared.
        super.onAdBreakEnded(event)
        if (isLivePrerollActive()) {
            adBreakManager?.selectAdBreakAndAd(null)
        }
    }

    /**
     * During preroll the base handling is skipped. The start is reported first, then the preroll
     * selection runs.
     */
    override fun onAdBreakStarted(event: com.comcast.helio.subscription.h_2) {
        if (isLivePrerollActive()) {
            reportAdBreakStarted(event)
            onLivePrerollAdBreakStarted(event)
            return
        }
        super.onAdBreakStarted(event)
    }

    private fun onLivePrerollAdBreakStarted(event: com.comcast.helio.subscription.h_2) {
        calcSeekableTimeRangeAndReportIfNew()
        // Listeners hear of the ad only when the manager returns a pair.
        adBreakManager?.let { manager ->
            manager.selectAdBreakAndAd(Pair(event.f(), event.g()))?.let { (adBreak, ad) ->
                forEachItem { listener -> listener.onLivePrerollAdStarted(adBreak, ad) }
            }
        }
    }

    // Recreates the player in order to recover from a bad state
    override fun attemptLivePrerollRecovery() {
        // Recovery only applies while preroll is active.
        if (!isLivePrerollActive()) return

        dispatchScope.launch {
            try {
                // Volume is read before stop and release so it can be applied to the new
                // controller.
                val volume = helioController?.e()
                stop()
                helioController?.let {
                    isPlayerReleased = true
                    it.release()
                }
                // Cleared so preparePlayer starts without the released controller.
                helioController = null
                helioEngine.i(getLivePrerollAdBreakData())
                preparePlayer()
                volume?.let {
                    helioController?.c(it)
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
        CvLogger.debug(i_2.a(17888), supplier = { exception.message })
        // The manager is stopped before the current pair is read for the report.
        adBreakManager?.let { manager ->
            manager.stop()
            reportLivePrerollError(manager.currentAdBreakAndAd, exception)
        }
        // Always runs, even when there is no manager.
        handlePlaybackError(exception, true)
    }

    private fun isLivePrerollActive(): Boolean = adBreakManager?.isActive() == true

    /**
     * The playhead is read inside the player's dispatcher to stay thread safe.
     */
    private suspend fun livePrerollPlaybackTimeChanged() {
        if (isStopped()) return

        // Read on the dispatcher context. Falls back to 0 with no controller.
        val playhead = withContext(dispatchScope.coroutineContext) {
            helioController?.s() ?: 0L
        }

        // Stall detection runs first. Progress and time are still reported afterwards.
        if (canCheckStall() && checkPlayhead(playhead)) {
            handleLivePrerollError(InvalidStateException())
        }

        // Listener actions are collected here and sent in one launch, with ad progress before time
        // change.
        val livePrerollConsumer = ArrayList<(PlayerEventListener) -> Unit>()
        val adBreakProgress = adBreakManager?.getAdPlaybackInfo(playhead)
        if (adBreakProgress != null) {
            livePrerollConsumer.add { listener -> listener.onAdPlaybackProgress(adBreakProgress) }
        }

        livePrerollConsumer.add { listener -> listener.onPlaybackTimeChanged(playhead) }

        // Stored before dispatch. Playhead handlers use it as the start of the cue range.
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
        // A patched manifest asks for a two-minute window, otherwise the full event.
        val duration = if (hasPatchedManifest) StreamSpec.WindowDuration.TwoMinutes
        else StreamSpec.WindowDuration.FullEvent

        val session = mediaPresentation?.getSession()
        // A resumed session uses its own URL when patched and its original session URL otherwise.
        // Other sessions keep the intercepted URL.
        val streamUrl = if (session is PlaybackConfig.StreamSession.ResumedSession) {
            if (hasPatchedManifest) session.streamUrl
            else session.getOriginalSessionValue().streamUrl
        } else {
            url
        }

        val variantState = StreamSpec.build(
            streamUrl,
            playbackType,
            variant.getVideoCodec(),
            variant.getDynamicRange()
        )

        return frameExtractor.toUri(variantState.resolveUrl(duration))
    }

    override fun createManifestPatcher(response: PlayoutResponse): com.comcast.helio.source.dash.patch.a_2 {
        val variant = response.prepareSession()
        val playbackType = toCommonPlaybackType(response.getPlaybackType())
        val isInfinite = isLinearInfinite(variant, playbackType)
        // An active preroll manager plus infinite buffering wraps the DASH patcher in variant
        // filtering. Infinite alone uses the bare patcher, and anything else uses c_2.
        return when {
            adBreakManager != null && isInfinite -> {
                val patcher = createDashPatcher(playbackType, variant)
                VariantFilteringPatcher(patcher, playbackType, variant)
            }

            isInfinite -> {
                createDashPatcher(playbackType, variant)
            }

            else -> {
                com.comcast.helio.source.dash.patch.c_2()
            }
        }
    }

    override fun createMainContentPlayheadAction(
        playheadPosMs: Long,
        mainContentPlaybackTimeMS: Long
    ): (PlayerEventListener) -> Unit = { listener -> listener.onPositionChanged(playheadPosMs) }

    override fun createAdPlayheadAction(
        playheadPosMs: Long,
        mainContentPlaybackTimeMS: Long
    ): (PlayerEventListener) -> Unit = { listener -> listener.onAdPositionChanged(playheadPosMs) }

    @L_2
    override fun getPosition(): Long = helioController?.s() ?: livePrerollPlaybackTime ?: 0

    override fun createSignalFetcher(): com.comcast.helio.ads.g_2 = LinearAsyncAdProvider()

    inner class LinearAsyncAdProvider : com.comcast.helio.ads.g_2 {
        override suspend fun getAltContent(): List<com.comcast.helio.ads.b_2> {
            val position = csaiAdProvider.obtainPlayerPosition(helioController)
            return processLiveCSAIAdBreaks(position)
        }

        override fun b(): com.comcast.helio.ads.f_2 = com.comcast.helio.ads.f_2.REPLACE
    }

    private suspend fun processLiveCSAIAdBreaks(playerPosition: Long): List<com.comcast.helio.ads.b_2> {
        // Only the first listener is used. With no listeners, no signals are processed and nothing
        // is returned.
        val eventConsumer = playerEventListeners.firstOrNull() ?: return emptyList()
        return with(csaiAdBreakManager) {
            // Stub breaks from every signal in the window are set before the new signals are
            // handled.
            setStubAdBreaks(processAllSignals(eventConsumer, playerPosition))
            processNewSignals(eventConsumer, playerPosition)
        }
    }

    private suspend fun processAllSignals(
        eventConsumer: PlayerEventListener,
        currentTimeInMillis: Long
    ): List<AdBreakData> {
        val result = mutableListOf<AdBreakData>()
        val signals = signalProvider.findSignalsInRange(
            Pair(
                timeline.startTimeMs,
                timeline.endTimeMs
            )
        )
        // A network failure on one signal is reported, with Linear when the type is unknown, and
        // contributes no breaks. The other signals still run.
        val internalAdBreaks = signals.map {
            try {
                eventConsumer.onAdBreaksForSignal(it, currentTimeInMillis, false)
            } catch (e: NetworkException) {
                val playbackType = mediaPresentation?.getPlaybackType() ?: PlaybackType.Linear
                eventConsumer.onPlaybackException(e, playbackType, i_2.a(17891))
                emptyList()
            }
        }.flatten()
        result.addAll(internalAdBreaks)
        return result
    }

    override fun onAdSignal(signal: com.comcast.helio.ads.h_2) {
        seekBuffer.addSignalEntries(signal.e())
        val entries = signalProvider.getEntries(signal.e())
        CvLogger.logWithPriority(
            if (entries.isEmpty()) LogPriority.VERBOSE else LogPriority.DEBUG,
            i_2.a(17909),
            supplier = { entries.toString() }
        )
    }

    private suspend fun processNewSignals(
        eventConsumer: PlayerEventListener,
        currentTimeInMillis: Long
    ): List<com.comcast.helio.ads.b_2> {
        val adBreaks = mutableListOf<com.comcast.helio.ads.b_2>()
        // The window runs from the position to position plus look-ahead. For example, 100000 with
        // 30000 gives 100000..130000.
        val signals = signalProvider.processSignals(
            Pair(
                currentTimeInMillis,
                options.signalLookAheadMs + currentTimeInMillis
            )
        )

        val signals3AdBreaks = signals.map { signal ->
            val signalAdBreaks = try {
                eventConsumer.getAdBreaksForScte35(
                    signal,
                    currentTimeInMillis
                )
            } catch (e: NetworkException) {
                val playbackType = mediaPresentation?.getPlaybackType() ?: PlaybackType.Linear
                eventConsumer.onPlaybackException(
                    e,
                    playbackType,
                    i_2.a(17894)
                )
                emptyList()
            }
            val processedAdBreaks = csaiAdBreakManager.processAdBreaks(
                signalAdBreaks,
                signal
            )
            // Playhead triggers are dropped and rebuilt from all breaks once per signal.
            val triggers = triggerBus.getTriggers()
            triggers.removeAll(PlayheadTriggerFilter::isPlayheadTrigger)
            triggerBus.addTriggers(
                PlayheadTriggerFactory.toTriggers(
                    PlaybackType.fromCommonType(mediaPresentation?.getPlaybackType()),
                    playerEventListeners,
                    csaiAdBreakManager.getAdBreaks()
                )
            )
            return@map processedAdBreaks
        }

        adBreaks.addAll(signals3AdBreaks.flatten())
        return adBreaks
    }

    override fun getLivePrerollAdBreakData(): HelioAdBreakData? = adBreakManager?.helioAdBreakData

    override fun onAdBreakDataReceived(adBreakData: List<AdBreakData>, assetType: PlaybackType) {
        when {
            // Preroll-only data takes precedence over CSAI. This is the only place the preroll
            // manager is created.
            LivePrerollUtil.isPrerollOnly(adBreakData, assetType) -> {
                CvLogger.debug(
                    i_2.a(17912),
                    supplier = { "Live preroll ad breaks detected" }
                )
                adBreakManager = DefaultLivePrerollAdBreakManager(
                    LivePrerollErrorHandlers(this::reportAdBreakError, this::reportAdError)
                ).apply {
                    setAdBreaks(adBreakData)
                }
            }

            isCsaiEnabled -> {
                CvLogger.debug(
                    i_2.a(17913),
                    supplier = {
                        i_2.a(20442) + isCsaiEnabled + i_2.a(
                            20443
                        )
                    }
                )
                csaiAdBreakManager.setAdBreaks(adBreakData)
            }

            else -> {
                CvLogger.debug(
                    i_2.a(17914),
                    supplier = { "Using stream ad breaks" }
                )
                streamAdBreaks.setAdBreaks(adBreakData)
            }
        }
    }

    override fun calcSeekableTimeRangeAndReportIfNew() {
        dispatchScope.launch {
            val newTimeline = calcLivePlayhead()
            // Listeners are told only when the recalculated window differs from the stored one.
            if (newTimeline != timeline) {
                timeline = newTimeline
                forEachItem { listener -> listener.onSeekableTimeRangeChanged(timeline) }
            }
        }
    }

    companion object

    override fun findAdBreak(adBreakId: String): AdBreakData? {
        // During preroll only the preroll manager is searched. Otherwise only the CSAI manager is
        // searched.
        return if (isLivePrerollActive()) {
            adBreakManager?.findAdBreak(adBreakId)
        } else {
            csaiAdBreakManager.findAdBreak(adBreakId)
        }
    }

    override fun scheduleAdBreaks(adBreaks: List<AdBreakData>) {
        // Always goes to the stream ad breaks, whatever isCsaiEnabled is.
        streamAdBreaks.setAdBreaks(adBreaks)
    }

  /**
   * Assigning this property triggers the observer after the value is stored.
   */
  private var currentPlayheadPosition: Long? by LongPropertyObserver(this, null)

  private var currentPlayheadPosition2: Long? by DebugViewPositionObserver(this, null)

  private var liveAdBreakProgressTracker: Long? by AdBreakProgressObserver(this, null)
    private set

  /**
   * Forwards ad break errors to this item so it can be passed where a two-argument function is
   * expected.
   */
  class ErrorHandlerReference(private val receiver: LivePlayerEngineItemImpl) : Function2<AdBreakData, Exception, Unit> {
    override fun invoke(data: AdBreakData, ex: Exception) {
      receiver.onAdBreakError(data, ex)
    }
  }

  /**
   * Forwards per-ad errors to this item with the ad break, the ad and the exception.
   */
  class ErrorEventHandlerReference(private val receiver: LivePlayerEngineItemImpl) : Function3<AdBreakData, AdData, Exception, Unit> {
    override fun invoke(data: AdBreakData, ad: AdData, ex: Exception) {
      receiver.onAdError(data, ad, ex)
    }
  }

  /**
   * The timeline is read when the action runs, not when it is created, so each listener gets the
   * current one.
   */
  class SessionStateAction(private val item: LivePlayerEngineItemImpl) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onTimelineChanged(item.timeline)
    }
  }

  /**
   * The ad and ad break are captured at construction and passed unchanged to every listener.
   */
  class ResumeSessionAction(private val adData: AdData, private val adBreakData: AdBreakData) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onAdStarted(adData, adBreakData)
    }
  }

  object StopPlayerAction : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
      listener.onPlaybackReset()
    }
  }

  class ExceptionMessageSupplier(private val exception: Exception) : Function0<String> {
    override fun invoke(): String {
      // The message is the decoded prefix followed by the exception's string form.
      return StringDecoder.decode(20854) + exception
    }
  }

  class ListMessageSupplier(private val list: List<Pair<Long, String>>) : Function0<String> {
    override fun invoke(): String {
      return StringDecoder.decode(20856) + list
    }
  }

  /**
   * Subclassing TypeReference keeps the full generic type at runtime for Kodein lookups.
   */
  private class LiveEngineTypeToken : TypeReference<ScteSignalManager>()

  private class LongPropertyObserver(
    private val item: LivePlayerEngineItemImpl,
    initialValue: Long?
  ) : ObservableProperty<Long?>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Long?, newValue: Long?) {
      var value: Long? = null
      val oldVal = oldValue

      var changedVal = newValue

      // Notifies only for a non-null value that differs from the old one, so setting null or
      // repeating the same position never calls onPlayheadPositionChanged.
      if (changedVal != null && oldVal != changedVal) {
        value = changedVal
      }

      if (value != null) {
        item.onPlayheadPositionChanged(value)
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

      // A null debugView skips the latency report without error; repeated or null values are not
      // reported.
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
        // True only with no active ad break, strictly increasing time and PLAYING state; for
        // example 1000 then 1040 while playing gives true, 1000 then 1000 gives false.
        val shouldActivate = item.adBreakManager?.isActive() != true && currentTime > previousTime && item.getPlayerState() == PlaybackState.PLAYING

        // This runs only on the non-rebuffering path with both values set, so otherwise the last
        // content-progressing flag is left unchanged.
        item.setContentProgressing(shouldActivate)
      }
    }
  }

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


    internal class ConfigureAction(private val placement: AdPlacement) :
    Function1<PlayerEventListener, kotlin.Unit> {
    override fun invoke(p1: PlayerEventListener) {
      p1.onAdProgress(placement.adId, placement.adStartPosition, placement.position, placement.duration)
    }
  }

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

  class ActionWrapper(private val action: (PlayerEventListener) -> Unit) :
    (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
      action.invoke(listener)
    }
  }

  private class DashPatchTypeToken : TypeReference<com.comcast.helio.source.dash.patch.a_2>()

  // Dispatches each preroll action to the listeners.
  private fun runPrerollActions(actions: List<(PlayerEventListener) -> Unit>) {
    /**
     * Actions run in list order, each dispatched once through forEachItem; an empty list
     * dispatches nothing.
     */
    actions.forEach {
      forEachItem(ActionWrapper(it))
    }
  }

  private class TypeTokenB : TypeReference<ManifestUriSettings>()
}
