@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.sessionController

import android.content.Context
import app.download.PlayoutResponse
import app.errors.AddonError
import app.errors.StatusException
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.SessionConfig
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.prefetch.PrefetchStep
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.kodein.type.TypeReference
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.data.AsyncScopeHolder
import com.sky.core.player.sdk.data.PlaybackIdentity
import com.sky.core.player.sdk.data.SessionContext
import com.sky.core.player.sdk.prefetch.PrecursorAddonManagerDelegate
import com.sky.core.player.sdk.remoteconfiguration.ConfigurationCache
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.UrlUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import timing.TimeRange
import ads.tracking.InitialisationState
import com.sky.core.player.sdk.prefetch.PrefetchController
import com.sky.core.player.sdk.prefetch.PrefetchResult
import com.sky.core.player.sdk.prefetch.PrefetchingComponentArgs
import app.error.ServiceException
import strings.StringResolver
import ads.tracking.CdnRouteInfo
import ads3.AdBreaks
import ads3.ManifestSource
import app.download.toPlayoutItem
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.sdk.BuildConfig
import com.sky.core.player.sdk.common.AdsMode
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import injection.SessionDependency
import com.sky.core.player.sdk.data.StageConfigState
import com.sky.core.player.sdk.prefetch.ContentUrlProvider
import com.sky.core.player.sdk.prefetch.PrefetchEventListener
import com.sky.core.player.sdk.prefetch.PrefetchState2
import java.util.Queue
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.suspendCancellableCoroutine
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Acts both as the session controller and as the listener that addonDelegate reports to, since it
 * passes itself when creating that delegate. sessionItem and sessionOptions are var because later
 * loads and each playout's options replace them, and prefetchEventListener can be swapped or
 * cleared through setPrefetchEventListener.
 */
internal class SessionPrecursorImpl(
    private var sessionItem: SessionItem,
    private val prefetchingOptions: StageConfigState,
    private var sessionOptions: PlayerConfiguration,
    private val sessionMetadata: SessionMetadata,
    private var prefetchEventListener: PrefetchEventListener?,
    private val asyncCoroutineScope: CoroutineScope,
    private val coreInjector: DI,
) : SessionController3, PrecursorAddonManagerDelegate.PrecursorListener {

    /**
     * Appending hashCode() keeps the logs of separate precursor instances apart, even though they
     * share the class name.
     */
    private val logTag: String = SessionPrecursorImpl::class.java.simpleName + hashCode()

    private fun logTag(): String = logTag

    private val scope: CoroutineScope
        get() = asyncCoroutineScope

    /**
     * Chooses how launchIfNotClosed reports failures: debug builds log them through
     * handleLaunchFailure before publishing them, other builds only publish them.
     */
    private val isDebugEnabled: Boolean
        get() = BuildConfig.DEBUG

    /**
     * Set by close and cleared at the start of each loadSovPlaybackSession. launchIfNotClosed,
     * handleServiceError and resume check it, so failures after close are dropped and resume does
     * nothing. It is volatile so that coroutines on other threads see each change.
     */
    @Volatile
    private var isClosed = false

    /** True while this precursor runs ahead of playback (a prefetch session). */
    @Volatile
    private var isPrefetchSession = false

    /** True once a prefetch session has loaded its playout. */
    @Volatile
    private var sessionLoaded = false

    /** When the current load started; null before the first load. */
    private var timestamp: Long? = null

    /**
     * Set only after initialiseSession has completed. requestWithoutCache reads it, so a second
     * load with add-ons passes loadAllAddons = false and does not initialise them again; if
     * initialisation throws, it stays false and the next load tries again.
     */
    private var addonManagerInitialized = false

    /** The loaded playout with its ad breaks, once the ads step has run. */
    private var playout: PrefetchState.PrefetchStatePlayout? = null

    /** The playout whose ads step a prefetch that stops at ads left for the playback session. */
    private var pendingPlayout: PlayoutResponse? = null

    /**
     * Non-null while a media prefetch runs. startPrefetch() and resume() take null to mean that
     * none is running, and the Failure callback, closeSession and close reset it so that a later
     * call can start a new task.
     */
    private var prefetchTask: PrefetchController? = null

    /**
     * Holds the last Loaded or Success result of the media prefetch for getPrefetchResult; a
     * Failure result or a forced closeSession sets it back to null.
     */
    private var prefetchResult: PrefetchResult? = null

    private var state: PrefetchState2? = null

    /**
     * The precursor's responses go out through this dispatcher: straight through while the caller
     * waits for them, held back (and replayed to the session that takes over) while prefetching.
     */
    private val prefetchController: PrecursorResponseDispatcher =
        coreInjector.direct.instance<AsyncScopeHolder, PrecursorResponseDispatcher>(arg = AsyncScopeHolder(asyncCoroutineScope))

    /**
     * Sends the precursor's responses out; a failure also ends a prefetch in its error state.
     */
    private val prefetchStateHolder = object {
        // Each state goes out through the dispatcher first. A failure during a prefetch session
        // also moves the listener to Error, while a playback session's failure travels only as the
        // response.
        fun setState(response: PrefetchState) {
            prefetchController.emitOrCache(response)
            if (response is PrefetchState.PrefetchStateFailed && isPrefetchSession) {
                setPrefetchState(PrefetchState2.Error(response.error))
            }
        }
    }

    /** The dispatcher whose playout flag the Init step sets. */
    private val controller: PrecursorResponseDispatcher
        get() = prefetchController

    /** Buffers the add-ons' callbacks until a session sets its delegate. */
    private val addonDelegate: PrecursorAddonManagerDelegate =
        coreInjector.direct.instance<PrecursorAddonManagerDelegate.PrecursorListener, PrecursorAddonManagerDelegate>(arg = this)

    /**
     * Created on first access, which is the first of add-on start, building adsRepository,
     * takeOver or addonManager(). Its callbacks go to addonDelegate, which holds them until a
     * session delegate is set.
     */
    private val addonManager: AddonManager by lazy {
        coreInjector.direct.instance<PlaybackIdentity, AddonManager>(
            arg = PlaybackIdentity(
                addonDelegate,
                null,
                sessionMetadata.obfuscatedProfileIds,
                sessionMetadata.obfuscatedPersonaIds
            )
        )
    }

    /**
     * Built on addonManager, so the first read of the repository also creates the add-on manager.
     */
    private val adsRepository: AdsRepository by lazy {
        coreInjector.direct.instance<SessionContext, AdsRepository>(arg = SessionContext(sessionMetadata, addonManager))
    }

    /**
     * Built with SessionItemHandler(this), so OVP service errors raised while the session loads
     * come back into handleServiceError.
     */
    override val playbackState: SessionController4 by lazy {
        coreInjector.direct.instance<SessionConfig, SessionController4>(
            arg = SessionConfig(sessionOptions, sessionItem, sessionMetadata, SessionItemHandler(this))
        )
    }

    /**
     * Reads the dispatcher's precursorQueue on every access rather than keeping a reference of its
     * own.
     */
    override val pendingEvents: Queue<SessionStage>
        get() = prefetchController.precursorQueue

    override fun getSessionState(): AdsRepository = adsRepository

    override fun addonManager(): AddonManager = addonManager

    /**
     * Stores the options and forwards them to playbackState; reading playbackState here builds it
     * if nothing has built it yet. handlePlayout later replaces sessionOptions with the options
     * that come with each playout.
     */
    override fun setSessionOptions(newSessionOptions: PlayerConfiguration) {
        sessionOptions = newSessionOptions
        playbackState.updateSessionOptions(newSessionOptions)
    }

    /** The item this precursor loads (the registry's key for a prefetch). */
    fun toSessionItem(): SessionItem = sessionItem

    override fun setPrefetchEventListener(prefetchEventListener: PrefetchEventListener?) {
        this.prefetchEventListener = prefetchEventListener
    }

    /**
     * Logs, records the state and then notifies the listener if one is set; with no listener the
     * state is only stored.
     */
    override fun setPrefetchState(newState: PrefetchState2) {
        CvLogger.debug(logTag, null, StateTagProvider)
        state = newState
        prefetchEventListener?.onStateChanged(newState)
    }

    /**
     * The same flow of responses that emitOrCache feeds, whether they went out at once or were
     * replayed later.
     */
    override suspend fun prefetchEvents(): Flow<PrefetchState> = prefetchController.precursorResponses

    /** True when this precursor prefetched [sessionItem]'s playout. */
    override fun canPrefetch(sessionItem: SessionItem): Boolean =
        sessionLoaded && this.sessionItem.isSamePlayoutItem(sessionItem)

    /** The prefetched content's URL, once its media prefetch has loaded, for the same item only. */
    override fun getPrefetchResult(sessionItem: SessionItem): ContentUrlProvider? {
        // An item that is not the same playout gets null even when media is ready. Only Loaded and
        // Success carry a URL provider, so a prefetch that is still running, has failed or was
        // never started also gives null.
        if (!this.sessionItem.isSamePlayoutItem(sessionItem)) return null
        return when (val result = prefetchResult) {
            is PrefetchResult.Loaded -> result.prefetchedItem
            is PrefetchResult.Success -> result.prefetchedItem
            else -> null
        }
    }

    /** Starts the media prefetch of the loaded playout (done once). */
    override fun startPrefetch() {
        // Prefers the playout with ads stored by fetchAds. Otherwise a playout parked by a
        // stop-at-ads prefetch is wrapped with whatever ad-break data the delegate holds, because
        // its ads have not been fetched yet.
        val loaded = playout ?: pendingPlayout?.let { PrefetchState.PrefetchStatePlayout(it, addonDelegate.adBreakDataHolder) }
        // With nothing loaded, it logs a warning and returns without starting a task.
        if (loaded == null) {
            CvLogger.warn(logTag, null, NoDetailLabelProvider)
            return
        }
        // A running task is left alone, so repeated calls start one media prefetch only.
        if (prefetchTask == null) startPrefetch(loaded)
    }

    /** Starts the media prefetch again when it was stopped. */
    override fun resume() {
        CvLogger.debug(logTag, null, ResumeTagProvider)
        // Restarts only when no task runs and the precursor is open, for example after a Failure
        // result has cleared prefetchTask.
        if (prefetchTask == null && !isClosed) startPrefetch()
    }

    override fun close() {
        CvLogger.debug(logTag, null, CloseTagProvider)
        // Second and later calls return here, so stopping the task and clearing the dispatcher
        // happen once until a new load reopens the precursor.
        if (isClosed) return
        isClosed = true
        prefetchTask?.stop()
        prefetchTask = null
        // Drops the session delegate that loadSovPlaybackSession set on addonDelegate.
        addonDelegate.setAddonManagerDelegate(null)
        prefetchController.clear2()
    }

    /**
     * Serves prefetch and playback loads alike. It suspends until the launched load job ends, or
     * returns early for a take-over or for a retry with a stored playout. A prefetch call followed
     * by a call with isPrefetchSession = false on the same instance takes the take-over path,
     * because the flag stored by the first call selects it, so the order of the two calls matters.
     */
    override suspend fun loadSovPlaybackSession(
        sessionItem: SessionItem?,
        addonManagerDelegate: AddonCallbacks?,
        ovpRequestParams: CdnPenaltyState,
        isPrefetchSession: Boolean,
        initialiseAddOnManager: Boolean,
        retry: Boolean,
    ) {
        // A closed precursor opens again for a new load (a retry or a PIN entered).
        isClosed = false
        // A given item replaces the stored one and is passed on to playbackState; null keeps the
        // current item.
        sessionItem?.let {
            this.sessionItem = it
            playbackState.setSessionItem(it)
        }
        // Buffered add-on callbacks are flushed right after the delegate is set, so the new
        // session receives what happened before it attached.
        if (addonManagerDelegate != null) {
            addonDelegate.setAddonManagerDelegate(addonManagerDelegate)
            addonDelegate.flushPendingActions()
        }
        // Marks the start of this load; PrefetchDescriptionProvider logs the value with each step.
        timestamp = System.currentTimeMillis()
        CvLogger.debug(logTag, null, TimestampMessageProvider(timestamp))

        // A playback session taking over a prefetched one gets the prefetch's responses and goes on
        // from where the prefetch stopped.
        if (!isPrefetchSession && this.isPrefetchSession) {
            // takeOver returns without issuing a new playout request.
            takeOver(retry)
            return
        }
        // From here on the new call's value holds: a playback load sets the dispatcher to send
        // responses straight out, a prefetch load sets it to hold them.
        this.isPrefetchSession = isPrefetchSession
        updatePlayoutFlag(controller, !isPrefetchSession)
        // A retry reuses the playout from the last fetchAds instead of making a new request and
        // re-runs its ads step with force = true. With no stored playout, the retry falls through
        // to a full load.
        if (retry) {
            playout?.let {
                retrySession(it.playoutResponse, true)
                return
            }
        }
        // The load always launches; the closed check in launchIfNotClosed applies only to its
        // failures. join() keeps this suspend call waiting until the load coroutine ends.
        launchIfNotClosed(SessionTagProvider.tag()) {
            // The add-ons start and the MakingPlayoutRequest stage is emitted before the playout
            // request; the second argument is true for a playback load.
            requestWithoutCache(initialiseAddOnManager, !isPrefetchSession)
            val outcome = loadPlayout(ovpRequestParams, isPrefetchSession)
            // On success the response goes to handlePlayout with force = true for a playback load,
            // so only a prefetch can stop at ads. The pin and failure outcomes become responses or
            // errors inside ResultHandler.
            ResultHandler(isPrefetchSession, this) { response ->
                handlePlayout(response to sessionOptions, !isPrefetchSession)
            }.invoke(outcome)
        }.join()
    }

    /**
     * Turns a prefetching precursor into the playback session: it sets the state to Started, sends
     * responses straight out, hands the queued add-on stages to the add-on manager and then
     * replays the held responses.
     */
    private suspend fun takeOver(retry: Boolean) {
        isPrefetchSession = false
        setPrefetchState(PrefetchState2.Started)
        updatePlayoutFlag(controller, true)
        // remove() takes the head, so stages reach the add-on manager in queue order and the queue
        // ends up empty.
        while (prefetchController.stageQueue.isNotEmpty()) {
            addonManager.updatePrefetchStage(prefetchController.stageQueue.remove())
        }
        // The replay comes after the stages have been passed on and the dispatcher has been
        // switched to send straight out.
        prefetchController.replayResponseQueue()
        // The prefetch stopped at ads: the playback session fetches them now.
        pendingPlayout?.let { response ->
            pendingPlayout = null
            handlePlayout(response to sessionOptions, true)
        } ?: playout?.takeIf { retry }?.let { retrySession(it.playoutResponse, true) }
    }

    /** Requests the playout from the content manager and waits for its outcome. */
    private suspend fun loadPlayout(penaltyState: CdnPenaltyState, isPrefetch: Boolean): SessionOutcome =
        suspendCancellableCoroutine { continuation ->
            playbackState.loadSession(
                sessionItem,
                penaltyState.pinAttempts,
                penaltyState.journeyContext,
                isPrefetch,
                penaltyState.penalizedCdnName
            ) { outcome -> if (continuation.isActive) continuation.resume(outcome) }
        }

    /** Marks the prefetch as loaded: its playout can be picked up by a playback session. */
    private fun markSessionLoaded() {
        // Read by canPrefetch. ResultHandler sets it only for a successful prefetch load, and
        // nothing here resets it.
        sessionLoaded = true
    }

    /** A playback session reports errors straight away; a prefetch keeps them as its state. */
    private fun isTunnelModeEnabled(): Boolean = !isPrefetchSession

    /**
     * Logs the error and then publishes a failed state; through prefetchStateHolder a prefetch
     * session also moves to Error.
     */
    private fun reportError(error: Throwable) {
        CvLogger.error(logTag, error, ErrorTagProvider)
        prefetchStateHolder.setState(PrefetchState.PrefetchStateFailed(error))
    }

    /** The content manager's OVP errors. */
    private fun handleServiceError(error: ServiceException) {
        // Errors that arrive after close are dropped.
        if (!isClosed) reportError(error)
    }

    /**
     * Only launchIfNotClosed calls this, in debug builds. It logs under its own tag and then
     * reports the error, which logs it a second time.
     */
    private fun handleLaunchFailure(error: Throwable) {
        CvLogger.error(logTag, error, FailureTagProvider)
        reportError(error)
    }

    /**
     * The dispatcher flag is the inverse of waitForPlayoutResponse, where true means hold
     * responses for replay. For example, a playback load passes true here, so startPrefetch(false)
     * sends its responses straight out.
     */
    private fun updatePlayoutFlag(controller: PrecursorResponseDispatcher, waitForPlayoutResponse: Boolean) {
        // Responses the caller waits for go straight out; otherwise they are held for replay.
        controller.startPrefetch(!waitForPlayoutResponse)
    }

    /** Runs [action] for [step] once it is reached. */
    private fun delegateCachedDataReturn(step: PrefetchStep, action: () -> Unit) {
        // Only logs the step together with the load timestamp, then runs action at once on the
        // caller's thread.
        CvLogger.debug(logTag, null, PrefetchDescriptionProvider(step, this))
        action()
    }

    /** Starts the session's add-ons (all of them the first time). */
    private suspend fun initAddonManager(loadAllAddons: Boolean) {
        // On a later load only AnalyticsAddonsStarted is emitted. A first load initialises the
        // add-ons, marking the stage Initialised for a prefetch and NotApplicable for a playback
        // load.
        if (loadAllAddons) {
            addonManager.initialiseSession(
                sessionItem = sessionItem.toPlayoutItem(),
                sessionOptions = sessionOptions.getErrorInfo(),
                prefetchStage = if (isPrefetchSession) InitialisationState.Initialised else InitialisationState.NotApplicable,
                remoteConfigData = remoteConfigData(),
            ).await()
            addonManagerInitialized = true
        }
        prefetchController.emitOrCache(PrefetchState.PrefetchStateSession(SessionStage.AnalyticsAddonsStarted))
    }

    /**
     * Any failure while reading the cached configuration gives an empty CdnRouteInfo, so the
     * add-on start and the ads fetch do not fail here. failoverReason carries the message of the
     * failure the cache returned, if there is one.
     */
    private fun remoteConfigData(): CdnRouteInfo = runCatching {
        val (configuration, failure) = coreInjector.direct.instance<ConfigurationCache>().getConfigAndFailure()
        CdnRouteInfo(commitHash = configuration.commitHash, failoverReason = failure?.message)
    }.getOrDefault(CdnRouteInfo())

    /**
     * The playout arrived with its options: a prefetch that stops at ads keeps it for the playback
     * session; otherwise (or when [force]d) its ads are fetched and the playout goes out with them.
     */
    private fun handlePlayout(playout: Pair<PlayoutResponse, SessionOptions>, force: Boolean) {
        // The playout's options replace sessionOptions, which fetchAds, startPrefetch and later
        // retries then use.
        val (response, options) = playout
        sessionOptions = options
        // Example: a prefetch (force = false) with STOP_AT_ADS parks the playout and goes Idle;
        // the same playout handed on in takeOver is handled with force = true and fetches its ads.
        // Any other stage configuration fetches the ads at once.
        if (!force && prefetchingOptions.stageConfiguration == AdsMode.STOP_AT_ADS) {
            pendingPlayout = response
            if (isPrefetchSession) setPrefetchState(PrefetchState2.Idle)
            return
        }
        // The ads run in a coroutine launched on asyncCoroutineScope, not as a child of the load,
        // so the join in loadSovPlaybackSession does not wait for them.
        launchIfNotClosed(AdTagProvider.tag()) { fetchAds(response) }
    }

    /** Fetches the ads of [playoutResponse] again and sends the playout out with them. */
    private fun retrySession(playoutResponse: PlayoutResponse, force: Boolean) {
        // Passes the current sessionOptions, so handlePlayout assigns the same options back.
        CvLogger.debug(logTag, null, RetryTagProvider)
        handlePlayout(playoutResponse to sessionOptions, force)
    }

    /** Ends the media prefetch of [playoutResponse]; [force] also drops its cached data. */
    private fun closeSession(playoutResponse: PlayoutResponse, force: Boolean) {
        // Stopping the task clears prefetchTask so that startPrefetch or resume can begin again.
        // Without force, the result and playout stay available to getPrefetchResult and
        // startPrefetch.
        CvLogger.debug(logTag, null, CloseTagProvider)
        prefetchTask?.stop()
        prefetchTask = null
        if (force) {
            prefetchResult = null
            // The stored playout is dropped only when it equals the one being closed.
            if (playout?.playoutResponse == playoutResponse) playout = null
        }
    }

    private suspend fun fetchAds(response: PlayoutResponse) {
        // The repository is initialised on each ads fetch before the ads session is created; the
        // result of creating that session goes out as a code state.
        adsRepository.initializeSession(sessionItem, sessionOptions, null, remoteConfigData())
        prefetchController.emitOrCache(PrefetchState.PrefetchStateCode(adsRepository.createAdsSession(response, sessionOptions)))
        // A null result from fetchAds falls back to the original response with empty ad breaks, so
        // the playout still goes out. FetchingAdsStateAction lets the repository emit the
        // FetchingAds stage.
        val (playoutResponse, adBreaks) = adsRepository.fetchAds(
            response,
            sessionItem,
            isPrefetchSession,
            FetchingAdsStateAction(this)
        ) ?: (response to AdBreaks.createEmpty())
        val loaded = PrefetchState.PrefetchStatePlayout(playoutResponse, adBreaks)
        // Stored before it is emitted, so startPrefetch and retries can use it whether or not
        // anyone collects the response.
        playout = loaded
        prefetchController.emitOrCache(loaded)
        // A prefetch goes Idle once its ads are in; a playback session keeps its state.
        if (isPrefetchSession) setPrefetchState(PrefetchState2.Idle)
    }

    /** Caches the playout's first seconds from its bookmark. */
    private fun startPrefetch(playout: PrefetchState.PrefetchStatePlayout) {
        // Starts from the stored playback position, or from 0 ms when that position is null.
        CvLogger.debug(logTag, null, PrefetchStartDescriptionProvider(PrefetchStep.InitPrefetching))
        val args = PrefetchingComponentArgs(
            playoutResponse = playout.playoutResponse,
            bookmarkMs = sessionOptions.playbackPosition ?: 0L,
            capabilities = coreInjector.direct.instance<HardwareCapabilities>()
        )
        // Builds a new PrefetchController on each call; startPrefetch() calls this only when
        // prefetchTask is null.
        val task = coreInjector.direct.instance<PrefetchingComponentArgs, PrefetchController>(arg = args)
        prefetchTask = task
        // Failure clears the task and the result so that resume() can try again. Loaded stores the
        // URL provider and moves the listener to Ready, while Success stores the result without a
        // state change.
        task.start { result ->
            when (result) {
                is PrefetchResult.Failure -> {
                    CvLogger.warn(logTag, result.exception, NoMessageLabelProvider)
                    prefetchResult = null
                    prefetchTask = null
                }
                is PrefetchResult.Loaded -> {
                    CvLogger.debug(logTag, null, PrefetchFailureMessageProvider(result))
                    prefetchResult = result
                    setPrefetchState(PrefetchState2.Ready)
                }
                is PrefetchResult.Success -> {
                    CvLogger.debug(logTag, null, PrefetchSuccessMessageProvider(result))
                    prefetchResult = result
                }
            }
        }
    }

    // AddonManager delegate's precursor listener

    override fun onPrefetchReady() {
        // The three listener callbacks only log; none of them changes the state.
        CvLogger.debug(logTag, null, ConfigTagProviderB)
    }

    override fun onAdBreakRequestFailed(adBreakRequestError: StatusException) {
        CvLogger.warn(logTag, adBreakRequestError, SourceDescriptionProvider(adBreakRequestError))
    }

    override fun onSSAISessionReleased() {
        CvLogger.debug(logTag, null, ReleaseTagProvider)
    }

    /**
     * Launches [block]. A cancellation is logged and rethrown; any other failure is ignored once the
     * precursor is closed, otherwise it is either handled directly or published as a failed prefetch state.
     */
    private fun launchIfNotClosed(tag: String, block: suspend () -> Unit) = scope.launch {
        // java.util.concurrent.CancellationException is the type that kotlinx's
        // CancellationException aliases on the JVM, so coroutine cancellation is logged and
        // rethrown and the job ends cancelled.
        try {
            block()
        } catch (e: Throwable) {
            if (e is CancellationException) {
                CvLogger.error(logTag, null, LaunchFailureDescriptionProvider(tag))
                throw e
            }
            // Failures after close are swallowed. Both branches end in prefetchStateHolder; debug
            // builds add two error logs first.
            if (!isClosed) {
                if (isDebugEnabled) {
                    handleLaunchFailure(e)
                } else {
                    prefetchStateHolder.setState(PrefetchState.PrefetchStateFailed(e))
                }
            }
        }
    }

    /**
     * Log text for a cancelled launch, built from the launch tag.
     */
    private class LaunchFailureDescriptionProvider(private val tag: String) : () -> String {
        override fun invoke(): String = buildString { append(tag).append(cl.i_2.a(20859)) }
    }

    /**
     * Wraps handlePlayout as a () -> Unit so it can be passed where an action is expected; the
     * three classes below do the same for retrySession, startPrefetch and closeSession.
     */
    private inner class DelegatingPlayoutAction(
        private val playout: Pair<PlayoutResponse, SessionOptions>,
        private val force: Boolean
    ) : () -> Unit {
        override fun invoke() = handlePlayout(playout, force)
    }

    private inner class DelegatingRetryAction(private val playout: PlayoutResponse, private val force: Boolean) : () -> Unit {
        override fun invoke() = retrySession(playout, force)
    }

    private inner class DelegatingPrefetchAction(private val playout: PrefetchState.PrefetchStatePlayout) : () -> Unit {
        override fun invoke() = startPrefetch(playout)
    }

    private inner class DelegatingCloseAction(private val playout: PlayoutResponse, private val force: Boolean) : () -> Unit {
        override fun invoke() = closeSession(playout, force)
    }

    /**
     * Puts the prefetch step between two fixed texts; the next class does the same with other
     * texts.
     */
    private class PrefetchStartDescriptionProvider(private val step: PrefetchStep) : () -> String {
        override fun invoke() = cl.i_2.a(9050) + step + cl.i_2.a(9051)
    }

    private class PrefetchStepDescriptionProvider(private val step: PrefetchStep) : () -> String {
        override fun invoke() = cl.i_2.a(9055) + step + cl.i_2.a(9056)
    }

    /**
     * Reads the precursor's timestamp when invoked, so it shows the start of the load running at
     * that moment.
     */
    private class PrefetchDescriptionProvider(private val step: PrefetchStep, private val precursor: SessionPrecursorImpl) : () -> String {
        override fun invoke(): String = buildString { append(cl.i_2.a(9016)).append(step).append(cl.i_2.a(9017)).append(precursor.timestamp).append(')') }
    }

    /**
     * The providers below return fixed log text when invoked; tag() returns a second text for the
     * same topic.
     */
    private object StateTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(7023)

        override fun invoke(): String = cl.i_2.a(7024)
    }

    private object FailureTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(7011)

        override fun invoke(): String = cl.i_2.a(7012)
    }

    private object ErrorTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8345)

        override fun invoke(): String = cl.i_2.a(8346)
    }

    private object TimeoutTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8262)

        override fun invoke(): String = cl.i_2.a(8263)
    }

    /**
     * Joins the add-on's name and its error message with a fixed separator.
     */
    private class SessionDescriptionProvider(private val addonError: AddonError) : () -> String {
        override fun invoke(): String = addonError.addonName + cl.i_2.a(8285) + addonError.message
    }

    /**
     * Appends the status code of the failed ad-break request.
     */
    private class SourceDescriptionProvider(private val statusException: StatusException) : () -> String {
        override fun invoke(): String = cl.i_2.a(8267) + statusException.statusCode
    }

    /**
     * Only valid for an Error result: with any other result the cast throws ClassCastException.
     */
    private class AdDescriptionProvider(private val sessionResult: SessionResult) : () -> String {
        override fun invoke(): String = cl.i_2.a(26170) + (sessionResult as SessionResult.Error).error
    }

    private object CloseTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8229)

        override fun invoke(): String = cl.i_2.a(8230)
    }

    private object PauseTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8397)

        override fun invoke(): String = cl.i_2.a(8398)
    }

    private object ReleaseTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8395)

        override fun invoke(): String = cl.i_2.a(8396)
    }

    private object BufferTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(26097)

        override fun invoke(): String = cl.i_2.a(26098)
    }

    private object SeekTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8385)

        override fun invoke(): String = cl.i_2.a(8386)
    }

    private object ResumeTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8369)

        override fun invoke(): String = cl.i_2.a(8370)
    }

    private object RetryTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(38572)

        override fun invoke(): String = cl.i_2.a(38573)
    }

    private object AdTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(38618)

        override fun invoke(): String = cl.i_2.a(38619)
    }

    private object SessionTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8495)

        override fun invoke(): String = cl.i_2.a(8496)
    }

    private object ListenerTagProvider : () -> String {
        fun tag(): String = cl.i_2.a(8486)

        override fun invoke(): String = cl.i_2.a(8487)
    }

    private object ConfigTagProviderC : () -> String {
        fun tag(): String = cl.i_2.a(7037)

        override fun invoke(): String = cl.i_2.a(7038)
    }

    private object ConfigTagProviderB : () -> String {
        fun tag(): String = cl.i_2.a(25748)

        override fun invoke(): String = cl.i_2.a(25749)
    }

    /**
     * These TypeReference subclasses carry their type argument through their superclass, which is
     * how Kodein reads a generic type at runtime.
     */
    private class AdvertisingType : TypeReference<AdvertisingConfiguration>()

    private class PrefetchType : TypeReference<ManifestSource>()

    private class DataHolderType : TypeReference<PlayerConfiguration2>()

    private class SessionDataType : TypeReference<SessionConfig>()

    private class ContextType : TypeReference<Context>()

    private class SessionDependencyType : TypeReference<SessionDependency>()

    /**
     * Emits AddonManagerInitStart, queues Initialised for a later take-over, starts the add-ons
     * (AnalyticsAddonsStarted) and then emits MakingPlayoutRequest. Without add-ons,
     * MakingPlayoutRequest goes out only when the caller waits for responses. Either way it ends
     * by setting the dispatcher flag through the Init step.
     */
    suspend fun requestWithoutCache(initAddons: Boolean, waitForPlayoutResponse: Boolean) {
        if (initAddons) {
            CvLogger.debug(logTag) { cl.i_2.a(5941) }

            prefetchController.emitOrCache(
                PrefetchState.PrefetchStateSession(SessionStage.AddonManagerInitStart)
            )
            // Held for takeOver, which passes it to addonManager.updatePrefetchStage.
            prefetchController.enqueueStage(InitialisationState.Initialised)

            // True on the first load, and false once an earlier initialisation has succeeded.
            val loadAllAddons = !addonManagerInitialized

            initAddonManager(loadAllAddons)
            prefetchController.emitOrCache(
                PrefetchState.PrefetchStateSession(SessionStage.MakingPlayoutRequest)

            )
        } else {
            if (waitForPlayoutResponse)
                prefetchController.emitOrCache(
                    PrefetchState.PrefetchStateSession(SessionStage.MakingPlayoutRequest)
                )
        }

        /**
         * Applies the dispatcher flag again at the end; loadSovPlaybackSession passes
         * !isPrefetchSession, the same value it has already set.
         */
        delegateCachedDataReturn(PrefetchStep.Init, ApplyFlagInitAction(this, waitForPlayoutResponse))
    }

    // Wraps a paused code block so it can be resumed inside a coroutine.
    private fun runPausedBlock(block: () -> Unit): suspend CoroutineScope.() -> Unit = {
        block()
    }

    object TitleLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(8475)
    }
    object DefaultLabelSupplier : () -> String {
        override fun invoke() = cl.i_2.a(7814)
    }
    /**
     * Each of the three constant classes returns the value it was built with on every call.
     */
    class ConstantProvider(private val value: Any) : () -> Any {
        override fun invoke(): Any = value
    }
    class ConstantObjectSupplier(private val value: Any) : () -> Any {
        override fun invoke(): Any = value
    }
    class ConstantValueSupplier(private val value: Any) : () -> Any {
        override fun invoke(): Any = value
    }
    /**
     * Appends the flag's value to a fixed prefix; the next class does the same with the job.
     */
    class BooleanDescriptionSupplier(private val enabled: Boolean) : () -> String? {
        override fun invoke(): String? = "${cl.i_2.a(7830)}$enabled"
    }
    class JobDescriptionSupplier(private val job: Job) : () -> String? {
        override fun invoke(): String? = "${cl.i_2.a(8473)}$job"
    }
    object RequestLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7807)
    }
    object ErrorLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(20938)
    }
    object ConfigLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7794)
    }
    object AddonLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7784)
    }
    object CacheLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7773)
    }
    object PlaybackLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7938)
    }
    object AddonInitLabelSupplier : () -> String {
        override fun invoke(): String = cl.i_2.a(7902)
    }
    /**
     * Sets the dispatcher flag exactly as updatePlayoutFlag does; requestWithoutCache uses the
     * twin class ApplyFlagInitAction for its Init step.
     */
    class ApplyFlagAction(
        private val owner: SessionPrecursorImpl,
        private val flag: Boolean
    ) : () -> Unit {
        override fun invoke() {
            owner.updatePlayoutFlag(owner.controller, flag)
        }
    }

    class ApplyFlagInitAction(
        private val owner: SessionPrecursorImpl,
        private val flag: Boolean
    ) : () -> Unit {
        override fun invoke() {
            owner.updatePlayoutFlag(owner.controller, flag)
        }
    }

    /**
     * Passed to adsRepository.fetchAds; when invoked it emits the FetchingAds stage through the
     * dispatcher.
     */
    class FetchingAdsStateAction(private val owner: SessionPrecursorImpl) : () -> Unit {
        override fun invoke() {
            owner.prefetchController.emitOrCache(
                PrefetchState.PrefetchStateSession(SessionStage.FetchingAds)
            )
        }
    }

    // Kodein type tokens for the injected dependencies.
    private class PrefetchTypeToken : TypeReference<AdsRepository>()
    private class SessionStateTypeToken : TypeReference<AsyncScopeHolder>()
    private class SessionConfigTypeToken : TypeReference<PlayerConfiguration2>()
    private class SessionHandleTypeToken : TypeReference<SessionContext>()
    private class SessionDataTypeToken : TypeReference<PrefetchController>()
    private class SessionTokenTypeToken : TypeReference<PrecursorAddonManagerDelegate>()
    private class SessionTypeToken2 : TypeReference<SessionState2>()
    private class SessionTypeToken3 : TypeReference<PrecursorAddonManagerDelegate.PrecursorListener>()
    private class SessionTypeToken4 : TypeReference<AddonManager>()
    private class DataSourceTypeToken : TypeReference<UrlUtil>()
    private class RemoteConfigTypeToken : TypeReference<ConfigurationCache>()
    private class AdPlaybackTypeToken : TypeReference<TimeRange>()
    private class UtilTypeToken : TypeReference<HardwareCapabilities>()
    private class ContentTypeToken : TypeReference<PlaybackIdentity>()

    // Generic type tokens used for dependency lookups
    internal class PrefetchQueueItemTypeToken : TypeReference<PrefetchingComponentArgs>()

    internal class PrefetchTaskTypeToken : TypeReference<PrefetchController>()

    /**
     * Given to playbackState when it is built; it routes service errors to handleServiceError,
     * which drops them after close.
     */
    private class SessionItemHandler(
        val session: SessionPrecursorImpl,
    ) : (ServiceException) -> Unit {
        override fun invoke(error: ServiceException) {
            this.session.handleServiceError(error)
        }
    }

    /**
     * Logs the start of a load; a null timestamp prints as null.
     */
    private class TimestampMessageProvider(
        private val timestamp: Long?,
    ) : () -> String {
        override fun invoke(): String = StringResolver.decode(8000) + this.timestamp
    }

    /**
     * prefetchOnly is the isPrefetchSession value of the load. On success a prefetch is marked
     * loaded before onResult runs, so canPrefetch is already true while the playout is handled.
     */
    private class ResultHandler(
        val prefetchOnly: Boolean,
        val session: SessionPrecursorImpl,
        val onResult: (PlayoutResponse) -> Unit,
    ) : (SessionOutcome) -> Unit {
        override fun invoke(message: SessionOutcome) {
            if (message is SessionOutcome.Success) {
                if (this.prefetchOnly) {
                    this.session.markSessionLoaded()
                }
                this.onResult(message.playoutResponse)
            } else if (message is SessionOutcome.PinRequired) {
                CvLogger.debug(this.session.logTag()) { StringResolver.decode(28336) + message.pinOvpError }
                // Reads the precursor's current flag, not prefetchOnly. A playback session gets
                // the pin requirement as a ServiceException failure, while a prefetch publishes
                // PinRequired with the attempt count, or nothing when pinOvpError is null.
                if (this.session.isTunnelModeEnabled()) {
                    this.session.reportError(
                        ServiceException(
                            message.pinOvpError?.name,
                            StringResolver.decode(11657) + message.pinOvpError?.reason,
                        ),
                    )
                } else {
                    message.pinOvpError?.let { pinOvpError ->
                        this.session.prefetchController.emitOrCache(
                            PrefetchState.PrefetchStatePinRequired(
                                pinOvpError,
                                message.pinAttempts,
                            ),
                        )
                    }
                }
            } else if (message is SessionOutcome.Failure) {
                CvLogger.error(this.session.logTag(), message.error, EventLabelProvider)
                // Playback: reportError logs and publishes. Prefetch: the failure is published
                // directly, and through prefetchStateHolder that also sets Error.
                if (this.session.isTunnelModeEnabled()) {
                    this.session.reportError(message.error)
                } else {
                    this.session.prefetchStateHolder.setState(
                        PrefetchState.PrefetchStateFailed(message.error),
                    )
                }
            }
        }

        private object EventLabelProvider : () -> String {
            override fun invoke(): String = StringResolver.decode(28334)
        }
    }

    private object DefaultLabelProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(7843)
    }

    private object DefaultNameProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(13800)
    }

    private object DefaultTagProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(13885)
    }

    private object DefaultTitleProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(12625)
    }

    /**
     * Only valid for a Loaded result, which is the only kind startPrefetch passes to it; any other
     * result makes the cast throw.
     */
    private class PrefetchFailureMessageProvider(
        private val result: PrefetchResult,
    ) : () -> String {
        override fun invoke(): String = StringResolver.decode(12482) + (this.result as PrefetchResult.Loaded).prefetchedItem
    }

    private object NoDetailLabelProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(12527)
    }

    /**
     * Only valid for a Success result, which is the only kind startPrefetch passes to it.
     */
    private class PrefetchSuccessMessageProvider(
        private val result: PrefetchResult,
    ) : () -> String {
        override fun invoke(): String = StringResolver.decode(12460) + (this.result as PrefetchResult.Success).prefetchedItem
    }

    private object NoMessageLabelProvider : () -> String {
        override fun invoke(): String = StringResolver.decode(12478)
    }
}
