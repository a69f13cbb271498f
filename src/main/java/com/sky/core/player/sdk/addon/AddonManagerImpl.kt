/*
 * Routes player, advert and session events to a list of addons and gathers their answers for the
 * player. initialiseSession and initialiseAdvertAddons fill currentSession.addonList from
 * addonFactory, wrapping metadata addons and letting only one addon into each advert slot.
 * sessionDidStart passes the playout response through an optional AdPlayoutHandler before the
 * addons see it, and the three session-end callbacks share one teardown that cancels both
 * coroutine scopes. Ad fetching goes through the first PlayoutAdsLoader, and enforced start breaks
 * from the AdBreakPolicy are sent out when an InstreamCsaiAdsLoader is present. Playout, strategy
 * and error results are also kept in replayBuffer so replayEvents can catch an addon up. Every
 * dispatch walks only the stored list, so an addon hears nothing until its initialisation has
 * stored it.
 */
package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdBreaks
import ads3.AdData
import ads3.AdEventListener
import ads3.AdInsertionMode
import ads3.AdQuartileListener
import ads3.AssetCueData
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.PeriodEvent
import ads3.PlayoutAdData
import ads3.ProxyConfig
import ads3.QuartileEvent
import ads3.StreamVariant
import ads.isPreRoll
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.AddonResult
import com.sky.core.player.addon.common.AdPlayoutHandler
import com.sky.core.player.addon.common.InstreamCsaiAdsLoader
import com.sky.core.player.addon.common.PlayerEventHandler
import com.sky.core.player.addon.common.PlayoutAdsLoader
import com.sky.core.player.addon.common.ReasonedValue
import com.sky.core.player.addon.common.SsaiConfigurator
import com.sky.core.player.addon.common.data.track.AudioTrackMetadata
import com.sky.core.player.addon.common.data.track.SubtitleTrackMetadata
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.addon.common.playout.PresentationMode
import com.sky.core.player.addon.common.playout.ScreenMode
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.util.BoundedBuffer
import com.sky.core.player.sdk.addon.adbreakpolicy.AdBreakPolicy
import com.sky.core.player.sdk.addon.metadata.BaseMetadataAddon
import com.sky.core.player.sdk.addon.metadata.MetadataTrackingAddon
import media.scte35.SpliceEvent
import app.errors.AddonCodeError
import app.errors.AddonCodeErrorAlt
import app.errors.AddonError
import app.errors.PlayerError
import app.errors.PlayerFailureException
import app.errors.StatusException
import exceptions.AddonInitialisationException
import app.playback.EventError
import app.playback.TrackSelectionDecision
import app.playback.VideoStreamType
import quartiles.AdQuartileEventDispatcher
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import playback.session.PlaybackParams
import startup.VideoStartUpTime
import player.state.PlayerAddonState
import strings.StringDecoder
import kotlin.ranges.ClosedRange
import kotlin.reflect.KClass
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import org.kodein.di.instance
import com.sky.core.player.sdk.addon.AddonManager.AdsFetchProgress
import com.sky.core.player.sdk.addon.metadata.PlaybackMetadataUpdater

/**
 * Serves as the player-facing AddonManager and as the listener for addon errors. The injected
 * members are Kodein delegates, resolved when first read, and addonFactoryConfiguration is passed
 * as the argument when the factory is resolved.
 */
internal class AddonManagerImpl(
    private val injector: CommonDi,
    addonFactoryConfiguration: AddonFactoryConfiguration
) : AddonManager, AddonErrorListener {

    /**
     * Holds the addon list and the initialisation errors for the active session. The object is
     * also the lock that forEachAddon, initialiseAddon, sessionWillRetry and the initialise
     * methods take before they read or change the list.
     */
    internal val currentSession = PlayerAddonState()
    /**
     * Holds results for replayEvents: strategy results from updateAddonsAdvertConfig, the playout
     * response as received by sessionDidStart, and addon errors and resolutions.
     * resetPrefetchBuffers empties it.
     */
    private val replayBuffer: BoundedBuffer<AddonResult> by injector.di.instance()
    /**
     * Parent scope, resolved by tag. supervisedScope is built on it, and sessionDidEnd cancels
     * both.
     */
    private val ioScope: CoroutineScope by injector.di.instance(tag = StringDecoder.decode(39030))
    /**
     * Supplies the addon lists used by initialiseSession and initialiseAdvertAddons.
     */
    private val addonFactory: AddonFactory by injector.di.instance<AddonFactoryConfiguration, AddonFactory>(
        arg = addonFactoryConfiguration
    )
    /**
     * Receives the errors gathered by sessionWillStart. It is cleared by sessionDidEnd.
     */
    private val addonErrorDispatcher: AddonErrorDispatcher by injector.di.instance()
    /**
     * Taken once from the app configuration and not changed anywhere in this class.
     */
    internal var territory: String? = addonFactoryConfiguration.appConfiguration.isoCode
    /**
     * Default codec, kept until initialiseSession stores the one it is given.
     */
    internal var audioCodec: String = StringDecoder.decode(39031)
    /**
     * Content start in milliseconds, passed to the policy when enforced playback-start breaks are
     * computed. initialiseSession sets it, and sessionDidStart may replace it with the bookmark.
     */
    internal var contentStartTimeMs: Long = 0
    /**
     * These three are copied from sessionOptions by every initialiseAddon call before the addon is
     * checked, so they are set even when that addon then fails.
     */
    internal var selectedAudioTrack: String? = null
    internal var selectedSubtitleTrack: String? = null
    internal var usesManifestManipulator: Boolean = false
    /**
     * Tracks quartiles for the ad now playing, linear or companion. onAdStarted or
     * onCompanionAdStarted creates it, and the matching end callback sets it back to null.
     */
    private var adQuartileEventDispatcher: AdQuartileEventDispatcher? = null
    /**
     * Set by sessionDidEnd and cleared by sessionDidStart. The startup coroutine in
     * sessionDidStart reads it after the playout handler returns.
     */
    private var sessionEnded: Boolean = false

    init {
        // Registers this manager as the dispatcher's listener; onAddonError and
        // onAddonErrorResolved below are its callbacks.
        addonErrorDispatcher.setListener(this)
    }

    /**
     * Callback form of the CSAI lookup. It runs on supervisedScope, so the caller returns at once
     * and the result arrives later on that scope.
     */
    override fun getInstreamCSAIAds(params: AssetCueData, onSuccess: (adBreaks: AdBreaks) -> Unit, onError: (exception: StatusException) -> Unit) {
        supervisedScope.launch {
            val addon = getAddon<InstreamCsaiAdsLoader>()
            // With no instream loader stored, the caller gets empty breaks as a success rather
            // than an error.
            if (addon == null) {
                onSuccess(AdBreaks.createEmpty())
                return@launch
            }
            try {
                onSuccess(addon.getInstreamCSAIAds(params))
            } catch (error: StatusException) {
                // Only StatusException reaches onError. Other exceptions fail just this child
                // coroutine, because its parent is a SupervisorJob.
                onError(error)
            }
        }
    }

    override fun shouldSkipWatchedAdBreaks(): Boolean {
        // Returns false when no AdBreakPolicy addon is stored.
        return (getAddon<AdBreakPolicy?>()?.shouldSkipWatchedAdBreaks()) ?: false
    }

    override suspend fun getInstreamCSAIAds(params: AssetCueData): AdBreaks {
        // Runs in supervisedScope's context and returns empty breaks when no instream loader is
        // stored.
        return withContext(supervisedScope.coroutineContext) {
            getAddon<InstreamCsaiAdsLoader>()?.getInstreamCSAIAds(params) ?: AdBreaks.createEmpty()
        }
    }

    override fun shouldSkipWatchedAdBreaks(playbackType: CommonPlaybackType): Boolean {
        // Same fallback as the overload above: false without a policy.
        return (getAddon<AdBreakPolicy?>()?.shouldSkipWatchedAdBreaks(playbackType))
            ?: false
    }

    /**
     * Fetch ads from the playout ads loader (if present) and, when an instream ads loader is present,
     * dispatch the enforced breaks for playback start
     *
     * @param vac
     *
     * @return [AdBreaks]
     */
    override suspend fun fetchAds(vac: VideoAdsConfigurationResponse): AdBreaks {
        // Only the first PlayoutAdsLoader in list order is asked. With none stored, empty breaks
        // are returned, and they are still dispatched below.
        val adBreaks = currentSession.addonList.asSequence()
            .filterIsInstance<PlayoutAdsLoader>()
            .firstOrNull()
            ?.fetchAds(vac)
            ?: AdBreaks.createEmpty()

        // Every addon gets the enforced breaks only when an instream loader exists. Without an
        // AdBreakPolicy, the list sent is empty.
        if (getAddon<InstreamCsaiAdsLoader>() != null) {
            dispatchAdBreaksForPlaybackStart(adBreaks.adBreaks)
        }

        return adBreaks
    }


    override suspend fun fetchAds(
        userMetadata: SessionTrackingData?,
        sessionData: PlaybackParams?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        assetId: String,
        isPrefetch: Boolean
    ): Flow<AdsFetchProgress> {
        // Session metadata goes to every addon when this method is called, whether or not the
        // returned flow is ever collected.
        userMetadata?.let {
            forEachAddon(SessionMetadataAction(userMetadata))
        }

        // Fallback response that carries the given playout response with no breaks. It is handed
        // to fetchAdsProgress.
        val emptyAdBreaksResponse = PlayoutAdData(playoutResponse, AdBreaks.createEmpty())
        // The flow is cold, so every collection asks the loader again.
        return flow {
            // Runs inside this flow builder with its collector in scope, and receives this
            // manager. The progress values the caller sees all come from this call.
            fetchAdsProgress(
                playoutResponse,
                emptyAdBreaksResponse,
                userMetadata,
                sessionData,
                this@AddonManagerImpl,
                assetMetadata,
                assetId,
                isPrefetch
            )
        }
        .onEach { progress ->
            if (progress is AdsFetchProgress.Ready && getAddon<InstreamCsaiAdsLoader>() != null) {
                // Enforced breaks are computed from the raw breaks of the Ready emission only.
                dispatchAdBreaksForPlaybackStart(progress.adBreakResponse.adBreakDataHolder.adBreaks)
            }
        }
    }

    override fun fetchAds(
        userMetadata: SessionTrackingData?,
        sessionData: PlaybackParams?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        assetId: String,
        isPrefetch: Boolean,
        onSuccess: (adGroup: PlayoutAdData) -> Unit,
        onError: (exception: StatusException) -> Unit
    ) {
        // Collects the flow on supervisedScope and keeps only the first Ready value; firstOrNull
        // stops collection after it. catch sits after the Ready filter, so it also sees failures
        // from fetchAdsProgress and from the onEach dispatch. onError then gets a StatusException
        // and firstOrNull yields null.
        supervisedScope.launch {
            val playoutAdData = fetchAds(
                userMetadata,
                sessionData,
                assetMetadata,
                playoutResponse,
                assetId,
                isPrefetch
            )
                .filterIsInstance<AdsFetchProgress.Ready>()
                .catch { error -> onError(error.fetchAdsErrorHandler) }
                .map { it.adBreakResponse }
                .firstOrNull()

            // onSuccess runs only when a Ready value arrived. If the flow ends with no Ready value
            // and no failure, neither callback is called.
            playoutAdData?.let(onSuccess)
        }
    }

    private fun dispatchAdBreaksForPlaybackStart(adBreaks: List<AdBreakData>) {
        // The policy is asked again for each addon, using the current contentStartTimeMs, while
        // the session lock is held.
        forEachAddon { addon ->
            addon.onAdBreaksChanged(
                getEnforcedBreaksForPlaybackStart(
                    contentStartTimeMs, adBreaks
                )
            )
        }
    }

    /**
     * Callback given to the quartile dispatcher for companion ads. Unlike
     * dispatchOnQuartileReached, it sends no reported event.
     */
    internal fun dispatchCompanionOnQuartileReached(
        quartile: QuartileEvent,
        companionAdData: CompanionAd,
        companionAdBreak: CompanionAdBreakData
    ) {
        getAddons<AdQuartileListener>().forEach {
            it.onCompanionAdQuartileReached(quartile, companionAdData, companionAdBreak)
        }
    }

    /**
     * Every AdQuartileListener gets the reached event. The reported event follows only under the
     * maybeReportAdEvent rule; for example, a mid-roll with no instream loader yields
     * onAdQuartileReached alone.
     */
    internal fun dispatchOnQuartileReached(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) {
        getAddons<AdQuartileListener>().forEach {
            it.onAdQuartileReached(quartile, adData, adBreak)
            maybeReportAdEvent(adBreak) {
                it.onAdQuartileReported(quartile, adData, adBreak)
            }
        }
    }

    private fun forEachAdListenerAddon(action: (AdEventListener) -> Unit) {
        // Covers the addons that implement AdEventListener, in list order, and iterates without
        // taking the session lock.
        getAddons<AdEventListener>()
            .forEach(action)
    }

    private fun forEachAddon(action: (AddonListener) -> Unit) {
        // The lock is held while every addon runs. An addon that calls back into this manager on
        // the same thread goes on, since the monitor is reentrant, while other threads that lock
        // the session wait.
        synchronized(currentSession) {
            currentSession.addonList.forEach(action)
        }
    }

    /**
     * Gets first addon of a given type from an active session
     */
    private inline fun <reified T> getAddon(): T? {
        // Reads the list without the session lock and matches each stored object by its own type.
        // implementsType is the check that also looks inside a MetadataTrackingAddon.
        return currentSession.addonList.asSequence()
            .filterIsInstance<T>()
            .firstOrNull()
    }

    override fun onAddonError(error: AddonError) {
        // The error is buffered before it is forwarded, so an addon replayed later sees it too.
        replayBuffer.add(AddonResult.ErrorOutcome(error))
        forEachAddon { addon ->
            addon.onAddonError(error)
        }
    }

    override fun onAddonErrorResolved(error: AddonError) {
        replayBuffer.add(AddonResult.FailureOutcome(error))
        forEachAddon { addon ->
            addon.onAddonErrorResolved(error)
        }
    }

    override fun resetPrefetchBuffers() {
        // After this, replayEvents replays nothing until new results are added.
        replayBuffer.clear()
    }

    /**
     * One scope, built on first use, whose SupervisorJob is a child of ioScope's job. A failing
     * child therefore cancels neither its siblings nor ioScope, and cancelling either stops them.
     */
    private val supervisedScope: CoroutineScope by lazy {
        // The scope keeps ioScope's context elements; only its Job is replaced by the
        // SupervisorJob.
        ioScope + SupervisorJob(ioScope.coroutineContext[Job])
    }

    /**
     * Failures, including a taken slot, are stored in initialisationErrorList rather than thrown.
     * An addon whose initialise returns false is dropped with no error.
     */
    private fun initialiseAddon(
        addon: AddonListener,
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo
    ) {
        selectedAudioTrack = sessionOptions.preferredAudioTrack
        selectedSubtitleTrack = sessionOptions.preferredSubtitleLang
        usesManifestManipulator = sessionOptions.usesManifestManipulator

        try {
            // Only one addon of each advert type (ads loader, ad break policy, ad playout handler) may be added
            if (isAddonSlotOccupied(addon)) {
                // Thrown only to reach the catch below, which turns it into an error entry naming
                // this addon.
                throw AddonInitialisationException(
                    StringDecoder.decode(39032),
                    StringDecoder.decode(39033),
                    false
                )
            }

            // Only add the addon if `initialise` succeeds
            val addonToStore = withMetadataMediation(addon).takeIf {
                // For a BaseMetadataAddon, initialise is called on the wrapper, and the wrapper is
                // what gets stored.
                it.initialise(
                    sessionItem,
                    sessionOptions,
                    userMetadata,
                    prefetchStage,
                    remoteConfigData
                )
            }

            addonToStore?.let {
                // Reentrant when initialiseSession or initialiseAdvertAddons already hold this
                // lock.
                synchronized(currentSession) {
                    currentSession.addonList.add(it)
                }
            }
        } catch (ex: Exception) {
            // Any Exception, from the slot check or from initialise, becomes one entry. The
            // message comes from the exception and the name from the unwrapped addon.
            val error = AddonCodeError()
            error.message = ex.message
            error.addonName = addon.name()
            currentSession.initialisationErrorList.add(error)
        }
    }

    private fun isAddonSlotOccupied(addon: AddonListener): Boolean {
        // Slots are checked in the order PlayoutAdsLoader, AdBreakPolicy, AdPlayoutHandler, so an
        // addon implementing several is judged by the first that matches. Other addons,
        // InstreamCsaiAdsLoader among them, have no limit.
        return when (addon) {
            is PlayoutAdsLoader -> getAddon<PlayoutAdsLoader>() != null
            is AdBreakPolicy -> getAddon<AdBreakPolicy>() != null
            is AdPlayoutHandler -> getAddon<AdPlayoutHandler>() != null
            else -> false
        }
    }

    private fun implementsType(addon: AddonListener, kclass: KClass<*>): Boolean =
        kclass.isInstance(addon) ||
                (addon is MetadataTrackingAddon && kclass.isInstance(addon.wrappedAddon))

    private fun isAdvertAddon(addon: AddonListener): Boolean {
        // These are the addons that sessionWillRetry removes and that sessionDidRetry skips. They
        // are the only ones a retried sessionDidStart notifies.
        return implementsType(addon, PlayoutAdsLoader::class) ||
                implementsType(addon, AdBreakPolicy::class)
    }

    private fun isUpdatableDeviceContextAddon(addon: AddonListener): Boolean {
        // Picks out the addons that onUpdateDeviceContext passes the device context to, directly
        // or through a wrapper.
        return implementsType(addon, PlayerEventHandler::class)
    }

    private inline fun <reified T> getAddons(): Sequence<T> {
        // Returns a lazy sequence over the live list without the lock; filtering happens as the
        // caller iterates.
        return currentSession.addonList.asSequence()
            .filterIsInstance<T>()
    }

    private fun maybeReportAdEvent(adBreak: AdBreakData, onReportAdEvent: () -> Unit) {
        // A pre-roll is reported even without an instream loader. A mid-roll is reported only when
        // one is present.
        val hasInstreamAdsAddon = (getAddon<InstreamCsaiAdsLoader>() != null)

        if (hasInstreamAdsAddon || adBreak.isPreRoll) {
            onReportAdEvent()
        }
    }

    /**
     * Entries are replayed in the order they were buffered. FailureOutcome, which
     * onAddonErrorResolved adds, is replayed as a resolution.
     */
    internal fun replayEvents(addon: AddonListener) {
        // Each entry is matched against the addon's type. A PlayoutAdsLoader gets no playout
        // results, only an SsaiConfigurator gets strategy results, and error entries reach any
        // addon.
        replayBuffer.forEach { result ->
            when (result) {
                is AddonResult.PlayoutResult -> {
                    if (addon !is PlayoutAdsLoader) {
                        addon.onPlayoutResponse(result.playoutResponseData, result.assetMetadata)
                    }
                }
                is AddonResult.StrategyResult -> {
                    (addon as? SsaiConfigurator)?.configure(result.strategy, result.ssaiConfiguration)
                }
                is AddonResult.ErrorOutcome -> addon.onAddonError(result.error)
                is AddonResult.FailureOutcome -> addon.onAddonErrorResolved(result.error)
            }
        }
    }

    private fun sessionDidEnd(addonEndBlock: (AddonListener) -> Unit) {
        // Addons run their end callback before the dispatcher is cleared and the scopes are
        // cancelled.
        forEachAddon { addon -> addonEndBlock(addon) }
        addonErrorDispatcher.clear()
        // Cancels the SupervisorJob and its children first. ioScope is cancelled next, which also
        // reaches any job under it.
        supervisedScope.coroutineContext.cancel()
        ioScope.cancel()
        // Set last, so a sessionDidStart coroutine that resumes after the cancellations sees the
        // end and stops.
        sessionEnded = true
    }

    private fun updateAddonsAdvertConfig(
        playbackType: CommonPlaybackType, advertisingConfig: AdvertisingConfiguration
    ) {
        // The strategy is chosen by playback type. The proxy configuration is null when no SSAI
        // provider is set or it has nothing for this type.
        val advertisingStrategy: AdInsertionMode = advertisingConfig.strategyProvider.strategyForType(playbackType)

        val proxyConfiguration: ProxyConfig? = advertisingConfig.ssaiConfigurationProvider
                ?.configurationForType(playbackType)

        // Buffered first so that an addon replayed later is configured the same way.
        replayBuffer.add(AddonResult.StrategyResult(advertisingStrategy, proxyConfiguration))
        // This lock and the one forEachAddon takes are the same monitor, so nesting them does not
        // block.
        synchronized(currentSession) {
            forEachAddon { addon ->
                (addon as? SsaiConfigurator)?.configure(advertisingStrategy, proxyConfiguration)
            }
        }
    }

    private fun withMetadataMediation(addon: AddonListener): AddonListener {
        // A BaseMetadataAddon is wrapped in MetadataTrackingAddon; any other addon is returned as
        // it is.
        return when (addon) {
            is BaseMetadataAddon<*, *> -> {
                // Casts the star-projected addon to the type MetadataTrackingAddon takes. Because
                // of erasure, the cast is not checked at runtime.
                @Suppress("UNCHECKED_CAST")
                MetadataTrackingAddon(addon as BaseMetadataAddon<Any, PlaybackMetadataUpdater<Any>>)
            }
            else -> addon
        }
    }

    override fun bitrateChanged(bitrateBps: Int) {
        forEachAddon { addon ->
            addon.bitrateChanged(bitrateBps)
        }
    }

    override fun frameRateChanged(frameRate: Float) {
        forEachAddon { addon ->
            addon.frameRateChanged(frameRate)
        }
    }

    override fun getEnforcedBreaksForPlaybackStart(
        startTimeMs: Long,
        adBreaks: List<AdBreakData>
    ): List<AdBreakData> {
        // Returns an empty list when no AdBreakPolicy is stored; otherwise the policy's answer is
        // returned unchanged.
        return getAddon<AdBreakPolicy?>()?.getEnforcedBreaksForPlaybackStart(
            startTimeMs, adBreaks
        ) ?: listOf<AdBreakData>()
    }

    override fun getEnforcedBreaksForSeeking(
        seekStartMs: Long,
        seekEndMs: Long,
        adBreaks: List<AdBreakData>
    ): List<AdBreakData> {
        // Uses the same empty fallback as the playback-start case when no policy is stored.
        return getAddon<AdBreakPolicy?>()?.getEnforcedBreaksForSeeking(
            seekStartMs, seekEndMs, adBreaks
        ) ?: listOf<AdBreakData>()
    }

    override val expectedTimedID3Tags: List<String>?
        get() = null

    /**
     * Always empty in this class.
     */
    override fun getSSAIAdverts(): List<AdBreakData> = emptyList()

    override fun handleManifestAdsData(mtManifestAds: List<PeriodEvent>) {
        forEachAddon(HandleManifestAdsDataNotification(mtManifestAds))
    }

    override fun initialiseAdvertAddons(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration,
        userMetadata: SessionTrackingData?,
        advertisingConfiguration: AdvertisingConfiguration,
        remoteConfigData: CdnRouteInfo
    ) {
        // Advert addons are created and initialised under the session lock with
        // InitialisationState.NotApplicable.
        synchronized(currentSession) {
            val addons = addonFactory.getAdvertisingAddOns(
                sessionItem.assetType,
                sessionOptions,
                advertisingConfiguration
            )
            addons.forEach { addon ->
                initialiseAddon(
                    addon,
                    sessionItem,
                    sessionOptions,
                    userMetadata,
                    InitialisationState.NotApplicable,
                    remoteConfigData
                )
            }
        }

        // Runs after the lock is released and after every advert addon has been tried, so the new
        // addons are configured too.
        updateAddonsAdvertConfig(sessionItem.assetType, advertisingConfiguration)
    }

    override fun initialiseSession(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo,
        audioCodec: String
    ): Deferred<PlayerAddonState> {
        // Addons are created on the calling thread; their initialisation runs later, inside the
        // coroutine.
        val addons = addonFactory.getAddons(sessionItem.assetType, sessionOptions)
        // A start position of 30000 gives 30000. Null gives 0, which sessionDidStart may later
        // replace with the bookmark.
        contentStartTimeMs = sessionOptions.startPositionInMilliseconds ?: 0
        this.audioCodec = audioCodec

        // The Deferred completes with the same currentSession object this manager keeps, once
        // every addon has been tried. Its initialisationErrorList holds the failures.
        return supervisedScope.async {
            synchronized(currentSession) {
                addons.forEach { addon ->
                    initialiseAddon(
                        addon,
                        sessionItem,
                        sessionOptions,
                        userMetadata,
                        prefetchStage,
                        remoteConfigData
                    )
                }
            }
            return@async currentSession
        }
    }

    override fun liveEdgeDeltaUpdated(liveEdgeDelta: Long) {
        forEachAddon(LiveEdgeDeltaUpdatedNotification(liveEdgeDelta))
    }

    override fun nativePlayerDidError(playerError: PlayerError) {
        forEachAddon { addon ->
            addon.nativePlayerDidError(playerError)
        }
    }

    override fun nativePlayerDidSeek(positionInMs: Long) {
        forEachAddon { addon ->
            addon.nativePlayerDidSeek(positionInMs)
        }
    }

    override fun nativePlayerDidSetAudioTrack(audioTrack: AudioTrackMetadata) {
        forEachAddon(NativePlayerDidSetAudioTrackNotification(audioTrack))
    }

    override fun nativePlayerDidSetTextTrack(textTrack: SubtitleTrackMetadata?) {
        forEachAddon { addon ->
            addon.onTextTrackChanged(textTrack)
        }
    }

    override fun nativePlayerDidWarning(playerWarning: PlayerFailureException) {
        forEachAddon { addon ->
            addon.nativePlayerDidWarning(playerWarning)
        }
    }

    override fun nativePlayerIsBuffering() {
        forEachAddon { addon ->
            addon.nativePlayerIsBuffering()
        }
    }

    override fun nativePlayerVolumeDidChange(volume: Float) {
        forEachAddon { addon ->
            addon.nativePlayerVolumeDidChange(volume)
        }
    }

    override fun nativePlayerWillPause() {
        forEachAddon { addon ->
            addon.nativePlayerWillPause()
        }
    }

    override fun nativePlayerWillPlay() {
        forEachAddon { addon ->
            addon.nativePlayerWillPlay()
        }
    }

    override fun nativePlayerWillSeek(positionInMs: Long) {
        forEachAddon { addon ->
            addon.nativePlayerWillSeek(positionInMs)
        }
    }

    override fun nativePlayerWillSetAudioTrack() {
        forEachAddon { addon ->
            addon.nativePlayerWillSetAudioTrack()
        }
    }

    override fun nativePlayerWillStop() {
        forEachAddon { addon ->
            addon.nativePlayerWillStop()
        }
    }

    override fun notifyAdvertisingWasDisabled(reason: StreamVariant) {
        forEachAddon { addon ->
            addon.notifyAdvertisingWasDisabled(reason)
        }
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        forEachAdListenerAddon { addon ->
            addon.onAdBreakDataReceived(adBreaks)
        }
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        forEachAdListenerAddon { addon ->
            addon.onAdBreakEnded(adBreak)
        }
    }

    /**
     * Listeners get onAdBreakStarted first. The reported event, sent through
     * onReportAdBreakStarted, follows only under the maybeReportAdEvent rule.
     */
    override fun onAdBreakStarted(adBreak: AdBreakData) {
        forEachAdListenerAddon { addon ->
            addon.onAdBreakStarted(adBreak)
        }
        maybeReportAdEvent(adBreak) {
            onReportAdBreakStarted(adBreak)
        }
    }

    override fun onReportAdBreakStarted(adBreak: AdBreakData) {
        forEachAdListenerAddon { addon ->
            addon.onReportAdBreakStarted(adBreak)
        }
    }

    override fun onAdCueProcessed(adCue: SpliceEvent) {
        forEachAddon { addon ->
            addon.onAdCueProcessed(adCue)
        }
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        // The end goes to the dispatcher before listeners get onAdEnded, so any final quartile
        // event is sent first. A null dispatcher skips this.
        adQuartileEventDispatcher?.reportAdEnded(
            this::dispatchOnQuartileReached,
            adData,
            adBreak
        )

        // Cleared so position updates after this ad are ignored until the next onAdStarted.
        adQuartileEventDispatcher = null

        forEachAdListenerAddon { addon ->
            addon.onAdEnded(adData, adBreak)
        }
    }

    override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
        forEachAdListenerAddon { addon ->
            addon.onAdError(error, adData, adBreak)
        }
    }

    override fun onAdPositionUpdate(
        adPosition: Long, adBreakPosition: Long, adData: AdData, adBreak: AdBreakData
    ) {
        // The dispatcher may turn this position into quartile events through
        // dispatchOnQuartileReached before listeners get the raw update.
        adQuartileEventDispatcher?.reportAdPosition(
            adPosition,
            this::dispatchOnQuartileReached,
            adData,
            adBreak
        )

        forEachAdListenerAddon { addon ->
            addon.onAdPositionUpdate(adPosition, adBreakPosition, adData, adBreak)
        }
    }

    override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        forEachAdListenerAddon { addon ->
            addon.onAdSkipped(adData, adBreak)
        }
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        // The ad duration is converted from milliseconds to whole seconds, rounding down, so 15500
        // ms becomes 15. The new dispatcher replaces any earlier one.
        adQuartileEventDispatcher = AdQuartileEventDispatcher(TimeUnit.MILLISECONDS.toSeconds(adData.duration))
        forEachAdListenerAddon { addon ->
            addon.onAdStarted(adData, adBreak)
        }
        maybeReportAdEvent(adBreak) {
            onReportAdStarted(adData, adBreak)
        }
    }

    override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {
        forEachAdListenerAddon { addon ->
            addon.onReportAdStarted(adData, adBreak)
        }
    }

    override fun onReportAdQuartileReached(
        quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData
    ) {
        // Sends only the reported event, without the maybeReportAdEvent check that
        // dispatchOnQuartileReached applies.
        getAddons<AdQuartileListener>().forEach {
            it.onAdQuartileReported(quartile, adData, adBreak)
        }
    }

    override fun onAdaptiveTrackSelectionInfoChanged(info: TrackSelectionDecision) {
        forEachAddon { addon ->
            addon.onAdaptiveTrackSelectionInfoChanged(info)
        }
    }

    override fun onBookmarkSet(positionInMs: Long?) {
        forEachAddon { addon ->
            addon.onBookmarkSet(positionInMs)
        }
    }

    override fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: PlayerError) {
        forEachAddon { addon ->
            addon.onCdnSwitched(failoverUrl, failoverCdn, error)
        }
    }

    override fun onCompanionAdBreakCurrentTimeChanged(
        companionAdPosition: Long,
        companionAdBreakPosition: Long,
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData
    ) {
        forEachAdListenerAddon { addon ->
            addon.onCompanionAdBreakCurrentTimeChanged(
                companionAdPosition, companionAdBreakPosition, companionAdData, companionAdBreakData
            )
        }
    }

    /**
     * Companion break events go to every addon through forEachAddon, while companion ad events go
     * only to AdEventListener addons.
     */
    override fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {
        forEachAddon { addon ->
            addon.onCompanionAdBreakEnded(companionAdBreakData)
        }
    }

    override fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {
        forEachAddon { addon ->
            addon.onCompanionAdBreakShown(companionAdBreakData)
        }
    }

    override fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {
        forEachAddon { addon ->
            addon.onCompanionAdBreakStarted(companionAdBreakData)
        }
    }

    override fun onCompanionAdEnded(adData: CompanionAd, adBreak: CompanionAdBreakData) {
        // The companion end is reported to the same shared dispatcher, which is then cleared
        // whether it was made for this companion ad or not.
        adQuartileEventDispatcher?.reportCompanionAdEnded(
            this::dispatchCompanionOnQuartileReached,
            adData,
            adBreak
        )

        adQuartileEventDispatcher = null
        forEachAdListenerAddon { addon ->
            addon.onCompanionAdEnded(adData, adBreak)
        }
    }

    override fun onCompanionAdStarted(adData: CompanionAd, adBreak: CompanionAdBreakData) {
        // The companion duration is passed in seconds. Starting a companion ad replaces a
        // dispatcher that a linear ad may still be using.
        adQuartileEventDispatcher = AdQuartileEventDispatcher(adData.durationInSeconds.toLong())
        forEachAdListenerAddon { addon ->
            addon.onCompanionAdStarted(adData, adBreak)
        }
    }

    override fun onDeviceHealthUpdate(deviceHealth: PlayerMetrics) {
        forEachAddon { addon ->
            addon.onDeviceHealthUpdate(deviceHealth)
        }
    }

    override fun onDroppedFrames(droppedFrames: Int) {
        forEachAddon { addon ->
            addon.onDroppedFrames(droppedFrames)
        }
    }

    override fun onEndOfEventMarkerReceived(markerPositionInMillis: Long) {
        forEachAddon { addon ->
            addon.onEndOfEventMarkerReceived(markerPositionInMillis)
        }
    }

    override fun onExternalPlaybackEnded(screen: PresentationMode) {
        forEachAddon { addon ->
            addon.onExternalPlaybackEnded(screen)
        }
    }

    override fun onExternalPlaybackStarted(screen: PresentationMode) {
        forEachAddon { addon ->
            addon.onExternalPlaybackStarted(screen)
        }
    }

    override fun onNonLinearAdEnded(nonLinearAdData: CreativeGroup) {
        forEachAddon { addon ->
            addon.onNonLinearAdEnded(nonLinearAdData)
        }
    }

    override fun onNonLinearAdShown(nonLinearAdData: CreativeGroup) {
        forEachAddon { addon ->
            addon.onNonLinearAdShown(nonLinearAdData)
        }
    }

    override fun onNonLinearAdStarted(nonLinearAdData: CreativeGroup) {
        forEachAddon { addon ->
            addon.onNonLinearAdStarted(nonLinearAdData)
        }
    }

    override fun onPinDecisionHandled() {
        forEachAddon(PinDecisionHandledNotification)
    }

    override fun onPinDecisionRequired() {
        forEachAddon(PinDecisionRequiredNotification)
    }

    override fun onPositionDiscontinuity(reason: String?) {
        forEachAddon { addon ->
            addon.onPositionDiscontinuity(reason)
        }
    }

    override fun onSSAISessionReleased() {
        forEachAddon { addon -> addon.onSSAISessionReleased() }
    }

    override fun onScreenStateChanged(screenState: ScreenMode) {
        forEachAddon { addon ->
            addon.onScreenStateChanged(screenState)
        }
    }

    override fun onSessionEndAfterContentFinished() {
        // Each session-end path calls only its own addon callback and then shares the teardown in
        // sessionDidEnd.
        sessionDidEnd { addon -> addon.onSessionEndAfterContentFinished() }
    }

    override fun onSessionErrored() {
        sessionDidEnd { addon -> addon.onSessionErrored() }
    }

    override fun onSessionKilled() {
        sessionDidEnd { addon -> addon.onSessionKilled() }
    }

    override fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>) {
        forEachAddon { addon ->
            addon.onSessionVideoStartUpTimeGathered(times)
        }
    }

    override fun onStartupMilestone(milestone: EventError) {
        forEachAddon { addon ->
            addon.onStartupMilestone(milestone)
        }
    }

    override fun onStartupOptionsChanged(options: Map<String, Any>) {
        forEachAddon { addon ->
            addon.onStartupOptionsChanged(options)
        }
    }

    override fun onTimedMetaData(timedMetaData: PlaybackTags) {
        forEachAddon { addon ->
            addon.onTimedMetaData(timedMetaData)
        }
    }

    override fun onUpdateDeviceContext(deviceContext: AddonConfig) {
        // Only addons that are, or wrap, a PlayerEventHandler get the context. The direct cast is
        // tried first; the wrapped cast is reached only after isUpdatableDeviceContextAddon has
        // confirmed that the wrapped addon qualifies.
        forEachAddon { addon ->
            if (isUpdatableDeviceContextAddon(addon)) {
                ((addon as? PlayerEventHandler)
                    ?: ((addon as MetadataTrackingAddon).wrappedAddon as PlayerEventHandler))
                    .setDeviceContext(deviceContext)
            }
        }
    }

    override fun onVideoQualityCapApplied(cap: ReasonedValue) {
        forEachAddon { addon ->
            addon.onVideoQualityCapApplied(cap)
        }
    }

    override fun onVideoQualityCapRequested(cap: ReasonedValue) {
        forEachAddon { addon ->
            addon.onVideoQualityCapRequested(cap)
        }
    }

    override fun playbackCurrentTimeChanged(
        currentTimeInMillis: Long, currentTimeWithoutSSAIinMillis: Long?
    ) {
        // The notifier takes the time without SSAI first and the full time second, the reverse of
        // this method's parameter order.
        forEachAddon(PlaybackCurrentTimeNotifier(currentTimeWithoutSSAIinMillis, currentTimeInMillis))
    }

    override fun playbackDurationChanged(durationInMilliseconds: Long) {
        forEachAddon(PlaybackDurationNotifier(durationInMilliseconds))
    }

    override fun playbackSeekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>) {
        forEachAddon(PlaybackSeekableRangeNotifier(rangeInMilliseconds))
    }

    override fun reportPlayerNetworkAccessEvent(reportedMetrics: Map<String, Any>) {
        forEachAddon { addon ->
            addon.reportPlayerNetworkAccessEvent(reportedMetrics)
        }
    }

    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: VideoStreamType
    ) {
        // Advert addons are skipped here; a retried sessionDidStart gives them the new playout
        // response instead.
        forEachAddon { addon ->
            if (!isAdvertAddon(addon)) {
                addon.sessionDidRetry(playoutResponseData, assetMetadata, mode)
            }
        }
    }

    override fun sessionDidStart(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        sessionOptions: AdsConfiguration,
        isRetry: Boolean
    ): Deferred<CommonPlayoutResponseData> {
        // Cleared at the start, so only a session end during this startup stops it.
        sessionEnded = false

        // With no start position and a bookmark at 120000, the start becomes 120000, and with no
        // bookmark it becomes 0. When a start position was given, the value set by
        // initialiseSession is kept.
        contentStartTimeMs = if (sessionOptions.startPositionInMilliseconds == null) {
            playoutResponseData.bookmark?.positionMS ?: 0
        } else {
            contentStartTimeMs
        }
        return supervisedScope.async {
            // A playout handler addon may replace the playout response; failures keep the original one
            val modifiedPlayoutResponseData: CommonPlayoutResponseData =
                getAddon<AdPlayoutHandler>()?.let { addon ->
                    var modifiedResponse = playoutResponseData
                    // runCatching also catches the exception that await throws on cancellation, so
                    // the original response is used and the sessionEnded check below decides
                    // whether to stop.
                    runCatching { addon.processPlayoutAsync(playoutResponseData).await() }
                        .onSuccess { modifiedResponse = it }
                    modifiedResponse
                } ?: playoutResponseData
            // A session that ended while the playout handler was working stops here, before
            // anything is buffered or sent. CancellationException ends the Deferred as cancelled
            // rather than failed.
            if (sessionEnded) {
                throw CancellationException(StringDecoder.decode(2467))
            }
            // The buffer keeps the response as it was received, while the addons below get the one
            // the handler returned.
            replayBuffer.add(AddonResult.PlayoutResult(playoutResponseData, assetMetadata))
            synchronized(currentSession) {
                currentSession.addonList.forEach { addon ->
                    if (isRetry && !isAdvertAddon(addon)) {
                        return@forEach
                    }
                    addon.onPlayoutResponse(modifiedPlayoutResponseData, assetMetadata)
                }
            }

            return@async modifiedPlayoutResponseData
        }
    }

    override fun sessionFailedToRetry(error: PlayerError) {
        forEachAddon { addon ->
            addon.sessionFailedToRetry(error)
        }
    }

    /**
     * Returns one Unit per stored addon, in list order, taken under the lock.
     */
    override fun sessionWillEnd(): List<Unit> = synchronized(currentSession) {
        currentSession.addonList.map { it.sessionWillEnd() }
    }

    override fun sessionWillRetry(error: PlayerError) {
        forEachAddon { addon ->
            addon.sessionWillRetry(error)
        }


        // Every addon hears of the retry first. Advert addons, found also through a
        // MetadataTrackingAddon wrapper, are then removed from the session.
        synchronized(currentSession) {
            currentSession.addonList.removeAll { addon ->
                isAdvertAddon(addon)
            }
        }
    }

    override fun sessionWillStart(assetMetadata: AssetMetadata?): List<AddonCodeErrorAlt> {
        val addonErrors = ArrayList<AddonCodeErrorAlt>()
        // addonErrors is handed to the notifier, which is applied to each addon in turn.
        forEachAddon(SessionWillStartNotifier(assetMetadata, this, addonErrors))

        // Collected errors are forwarded only after all addons have run, and the same list is
        // returned to the caller.
        for (addonError: AddonCodeErrorAlt in addonErrors) {
            addonErrorDispatcher.sendAddonError(addonError)
        }

        return addonErrors
    }

    override fun shouldSessionEnd(): Boolean {
        synchronized(currentSession) {
            // Every addon is asked, even after one has said no. The result is true only when all
            // agree, so three addons with one false give false, and an empty list gives true.
            return currentSession.addonList.filter { addon -> !addon.shouldSessionEnd() }
                .isEmpty()
        }
    }

    override fun skipCurrentAdBreak() {
        forEachAddon { addon ->
            addon.skipCurrentAdBreak()
        }
    }

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
        forEachAddon { addon ->
            addon.updateAssetMetadata(assetMetadata)
        }
    }

    override fun updatePrefetchStage(prefetchStage: InitialisationState) {
        // The prefetch stage reaches each addon through the action object, under the session lock.
        forEachAddon(AddonManagerImplUpdatePrefetchStage1(prefetchStage))
    }

    override fun userAgentDidChange(userAgent: String) {
        forEachAddon { addon ->
            addon.userAgentDidChange(userAgent)
        }
    }

    override fun userInputWaitEnded() {
        forEachAddon { addon -> addon.userInputWaitEnded() }
    }

    override fun userInputWaitStarted() {
        forEachAddon { addon -> addon.userInputWaitStarted() }
    }

    override fun videoSizeChanged(width: Int, height: Int) {
        forEachAddon { addon ->
            addon.videoSizeChanged(width, height)
        }
    }
}

/**
 * The error a failed ad fetch reports: a [StatusException] is passed on as it is, any other failure
 * is wrapped in one without a status code.
 */
private val Throwable.fetchAdsErrorHandler: StatusException
    get() = this as? StatusException ?: StatusException(message ?: toString(), null)
