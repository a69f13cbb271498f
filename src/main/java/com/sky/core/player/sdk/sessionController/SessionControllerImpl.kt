/*
 * Runs one playback session: it takes a prepared session controller from the prefetcher or the
 * session's DI, creates the player engine on first use, and forwards player, ad and timer
 * callbacks to the add-on manager, the ad event listeners and the session listener. startSession
 * starts the state machine, subscribes to prefetch events and launches the load.
 * handlePrefetchEvent then sends ad break data to handleAdBreakData and the playout to
 * onPlayoutResponse, which opens the engine through startPlayout. The ad break lists, inAdBreak,
 * playerEngine and dataSource are shared by many callbacks, and retrySession and shutdown replace
 * or clear them. onError chooses between a retry, skipping the error and the state machine's
 * failure path.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.sessionController
import android.app.Activity
import android.graphics.Bitmap
import ads3.AdBreakData
import ads3.AdBreaks
import ads3.AdData
import ads3.AdWatchState
import ads3.ManifestSource
import app.error.ServiceException
import app.errors.StatusException
import app.errors.PlayerError
import injection.SessionDependency
import ads2.AdEventListener
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerContext
import com.sky.core.player.sdk.playerEngine.playerBase.AdPlaybackListener
import com.sky.core.player.sdk.ui.PlayerWindowMode
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference
import ads3.CreativeGroup
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.AdsMode
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.data.StageConfigState
import com.sky.core.player.sdk.data.SessionParams
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.log.EventSink
import com.sky.core.player.sdk.playerEngine.playerBase.Player
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.prefetch.PrefetchingController
import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.CdnCapInstructionsService
import com.sky.core.player.sdk.sessionController.fsm.StateMachine
import com.sky.core.player.sdk.trackselection.TrackSelectionController
import com.sky.core.player.sdk.trackselection.VideoQualityCapListener
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.ThreadScope
import app.download.PlaybackConfig
import app.error.WrappedPlayerError
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus
import org.kodein.di.direct
import org.kodein.di.DI
import org.kodein.di.instance
import org.kodein.di.instanceOrNull
import strings.StringDecoder
import timing.TimeRange
import timing.TimeWindow
import ads2.filterNonEmpty
import android.view.Window
import cl.WindowFlagsHelper
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.data.VodSessionItem
import com.sky.core.player.sdk.sessionController.fsm.ReadyState
import com.sky.core.player.sdk.trackselection.InternalQualityCapType
import com.sky.core.player.sdk.trackselection.QualityCap
import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.util.HardwareCapabilities
import app.preroll.LivePrerollUtil
import app.error.ErrorPredicate
import app.track.VideoTrackInfo
import com.sky.core.player.sdk.log.Event
import com.sky.core.player.sdk.log.LoadState
import com.sky.core.player.sdk.log.RequestState
import app.errors.PlayerFailureException
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.data.SessionContext
import com.sky.core.player.sdk.prefetch.ContentUrlProvider
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.trigger.PlayheadTriggerFactory
import playererrors.PlaybackError
import app.error.PlayerException
import playererrors.PlayerInitException
import app.download.PlayoutResponse
import app.download.toCommonPlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.PinCallbacks
import com.sky.core.player.sdk.data.PinErrorInfo
import com.sky.core.player.sdk.trackselection.CapSelectorListener
import com.sky.core.player.sdk.trackselection.QualityCapConfiguration
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import kotlin.math.max
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.util.ConditionalActions
import com.sky.core.player.sdk.common.VideoFormat
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.PlayerSetup
import kotlinx.coroutines.launch
import ads.TrackedAdBreak
import ads.WatchedState
import com.comcast.helio.subscription.PeriodEvent
import com.sky.core.player.addon.common.AddonEventListener
import com.sky.core.player.sdk.common.AdBreakType
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.hasAdBreakAhead
import com.sky.core.player.sdk.common.hasAdBreakBehind
import com.sky.core.player.sdk.log.TimedGroup
import app.error.ErrorCodeBuilder
import androidx.annotation.VisibleForTesting
import com.sky.core.player.sdk.util.ensureMainThread
import com.sky.core.player.addon.common.AddonSessionState
import com.sky.core.player.addon.common.playout.ScreenCaptureEvent
import com.sky.core.player.sdk.cvcue.CvCueListener
import app.error.PlayerWarningException
import app.playback.ObstructionSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import androidx.annotation.MainThread
import app.playback.ProgrammeEvent
import app.errors.AdException
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.cvcue.CvCue
import com.sky.core.player.sdk.sessionController.fsm.AbstractState
import com.sky.core.player.sdk.sessionController.fsm.ResumingState
import com.sky.core.player.sdk.sessionController.fsm.KilledState
import ads3.QuartileEvent
import ads3.AdQuartileListener
import app.error.HttpError
import app.error.SimpleException
import app.playback.VideoStreamType
import app.download.toPlayoutContent
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.sdk.data.TrackSelectionState
import com.sky.core.player.sdk.playerEngine.playerBase.ErrorListener
import kotlinx.coroutines.cancel
import com.sky.core.player.addon.common.playout.ScreenMode
import ads3.ViewPurpose
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemListener
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItem
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEngineItemImpl
import com.sky.core.player.sdk.util.MediaDrmCapabilities
import timing.TimeProvider
import kotlinx.coroutines.isActive
import com.sky.core.player.sdk.data.CdnCapInstructionsData
import kotlinx.coroutines.flow.FlowCollector

/**
 * getTag and invoke call cl.i_2.a with different arguments (554 and 555), so passing the object as
 * a () -> Any does not go through getTag. The tag objects below follow the same pattern with their
 * own arguments.
 */
internal object SessionTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(554)

    override fun invoke(): Any = cl.i_2.a(555)
}

internal object StateTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(577)

    override fun invoke(): Any = cl.i_2.a(578)
}

internal object ErrorTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(6059)

    override fun invoke(): Any = cl.i_2.a(6060)
}

internal object DefaultTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(7398)

    override fun invoke(): Any = cl.i_2.a(7399)
}

internal object FallbackTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(38015)

    override fun invoke(): Any = cl.i_2.a(38016)
}

internal object PositionTagSupplier : () -> Any {
    fun getTag(): String = cl.i_2.a(3540)

    override fun invoke(): Any = cl.i_2.a(3541)
}

/**
 * Takes a Unit and does nothing, for APIs that require a (Unit) -> Unit callback when no action is
 * wanted.
 */
internal object NoOpConsumer : (Unit) -> Unit {
    override fun invoke(value: Unit) {}
}

/**
 * Sets the ad's status to Watched in place. AdData is mutated rather than copied, so every list
 * holding the same object sees the change. markAsWatched and skipUnwatchedAdBreak apply it through
 * forEach.
 */
internal object MarkWatchedAction : (AdData) -> Unit {
    override fun invoke(ad: AdData) {
        ad.status = AdWatchState.Watched
    }
}

/**
 * Compares identifiers rather than references, so an ad in another list with the same identifier
 * matches even when it is a different object.
 */
internal class SameIdPredicate(private val adData: AdData) : (AdData) -> Boolean {
    override fun invoke(ad: AdData): Boolean = ad.identifier == adData.identifier
}

/**
 * Binds an ad and its break so the same onAdStarted call can be run over each AdEventListener.
 */
internal class AdStartedNotifier(
    private val ad: AdData,
    private val adBreak: AdBreakData
) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        listener.onAdStarted(ad, adBreak)
    }
}

/**
 * Binds a break so onAdBreakEnded can be run over each AdEventListener.
 */
internal class AdBreakEndNotifier(private val adBreak: AdBreakData) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        listener.onAdBreakEnded(adBreak)
    }
}

/**
 * Binds both positions, the ad and its break, for one onAdPositionUpdate call per listener; the
 * positions are passed on in the order given.
 */
internal class AdPositionNotifier(
    private val adPosition: Long,
    private val adBreakPosition: Long,
    private val ad: AdData,
    private val adBreak: AdBreakData
) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        listener.onAdPositionUpdate(adPosition, adBreakPosition, ad, adBreak)
    }
}


/**
 * Wraps the list in AdBreakDataNotifier and runs it over every ad event listener through
 * forEachAddon, under that list's lock. handleAdBreakData invokes it right after the add-on
 * manager has received the raw breaks.
 */
internal class AdBreakDataDispatcher(
    private val controller: SessionControllerImpl,
    private val adBreaks: List<AdBreakData>
) : () -> Unit {
    override fun invoke() {
        controller.forEachAddon(AdBreakDataNotifier(adBreaks))
    }
}

/**
 * Errors that reach listeners through this are non-fatal copies. The break handed on is the stored
 * break with the same start time when findMatchingAdBreak has one, and otherwise the break given
 * here.
 */
internal class AdErrorNotifier(
    private val error: PlayerError,
    private val ad: AdData,
    private val controller: SessionControllerImpl,
    private val adBreak: AdBreakData
) : (AdEventListener) -> Unit {
    override fun invoke(listener: AdEventListener) {
        listener.onAdError(error.copy(isFatal = false), ad, controller.findMatchingAdBreak(adBreak))
    }
}

/**
 * Gives a PlayerError the code that resolveErrorCode builds from the controller's ad break flags
 * and state machine, then fails through the state machine's onPlayerError. handlePrefetchError
 * uses it for prefetch failures of type PlayerError.
 */
internal class PlayerErrorReporter(
    private val error: PlayerError,
    private val controller: SessionControllerImpl
) : () -> Unit {
    override fun invoke() {
        val mappedError = error.copy(controller.resolveErrorCode(error.errorCode))
        controller.getFsm().onPlayerError(PlayerException(mappedError))
    }
}

/**
 * Defers applyOptions so the configuration can be applied later as a () -> Unit task.
 */
internal class ConfigurationDispatcher(
    private val listener: AdPlaybackListener,
    private val configuration: PlayerConfiguration
) : () -> Unit {
    override fun invoke() {
        listener.applyOptions(configuration)
    }
}

// Live playback types have no position to bookmark.
internal class UpdateDurationForPlaybackType(
    private val playbackType: PlaybackType,
    private val controller: SessionControllerImpl
) : () -> Int? {
    /**
     * For on-demand types, the state machine's current position is written back as its bookmark
     * and returned; a null position yields a null bookmark. Live types return null and leave the
     * bookmark alone. The when has no else branch, so adding a PlaybackType forces a decision
     * here.
     */
    override fun invoke(): Int? {
        return when (playbackType) {
            PlaybackType.Linear, PlaybackType.SingleLiveEvent -> null
            PlaybackType.Download,
            PlaybackType.Clip,
            PlaybackType.Preview,
            PlaybackType.VOD,
            PlaybackType.FullEventReplay -> {
                val position: Int? = controller.getFsm().currentPosition
                controller.getFsm().bookmark = position?.toLong()
                position
            }
        }
    }
}

/**
 * Fetches a thumbnail at time from the player, creating the player if none exists, and passes the
 * bitmap to callback. Any exception is logged under the controller's log tag, and the callback is
 * then not called.
 */
internal class ThumbnailFetchCoroutine(
    private val callback: (Bitmap?) -> Unit,
    private val controller: SessionControllerImpl,
    private val time: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val bitmap = controller.getOrCreatePlayer().getThumbnail(time)
            callback(bitmap)
        } catch (e: Exception) {
            // When the exception has no message, the log line is a fixed prefix joined with the
            // exception's toString.
            CvLogger.error(controller.getLogTag()) { e.message ?: (cl.i_2.a(20996) + e) }
        }
    }
}

/**
 * Lazy log message: the text is built only when invoke runs, not when the object is created. The
 * description classes below work the same way.
 */
internal class PlayerUiDescription(private val windowMode: PlayerWindowMode) : () -> String {
    override fun invoke(): String = cl.i_2.a(6886) + windowMode
}

internal class ErrorDescription(private val error: StatusException) : () -> String {
    override fun invoke(): String = cl.i_2.a(6058) + error
}

internal class SessionStateDescription(private val state: SessionState) : () -> String {
    override fun invoke(): String = cl.i_2.a(7527) + state
}

internal class AdDescription(private val ad: AdData) : () -> String {
    override fun invoke(): String = cl.i_2.a(1653) + ad
}

internal class PairDescription(private val first: String, private val second: String) : () -> String {
    override fun invoke(): String = first + cl.i_2.a(29261) + second
}

internal class BreakSizeDescription(
    private val adBreaks: AdBreaks,
    private val manifestSource: ManifestSource
) : () -> String {
    override fun invoke(): String =
        cl.i_2.a(4062) + adBreaks.adBreaks.size + cl.i_2.a(4063) + manifestSource
}

internal class DateDescription(
    private val date: Date,
    private val controller: SessionControllerImpl
) : () -> String {
    /**
     * Builds a message holding the given date and the controller clock's current date, which is
     * read when the message is built.
     */
    override fun invoke(): String =
        cl.i_2.a(37994) + date + cl.i_2.a(37995) + controller.getClock().currentDate() + cl.i_2.a(37996)
}

internal class AdBreakListDescription(
    private val controller: SessionControllerImpl,
    private val referenceTimeMs: Long,
    private val adBreaks: List<AdBreakData>
) : () -> String {
    /**
     * Reads the state machine's state name when invoked, not when constructed, so a message built
     * later reports the later state.
     */
    override fun invoke(): String {
        return cl.i_2.a(11221) + controller.getFsm().state.name() +
            cl.i_2.a(11222) + referenceTimeMs +
            cl.i_2.a(11223) + adBreaks.size +
            cl.i_2.a(11224) + adBreaks
    }
}

/**
 * Kodein TypeReference subclasses that capture the named type for DI lookups; each token is fixed
 * to one type.
 */
class SessionDependencyTypeToken : TypeReference<SessionDependency>()

class ActivityTypeToken : TypeReference<Activity>()

class ContentItemTypeToken : TypeReference<PlayerContext>()

class PlayerConfigTypeToken : TypeReference<AddonConfig>()

/**
 * Methods of CvCueManager that are not overridden here go straight to cvCueProvider through Kotlin
 * class delegation. cleanup is not called here: it is handed to the state machine when that
 * machine is first built.
 */
internal class SessionControllerImpl(
    sessionItem: SessionItem,
    options: PlayerConfiguration,
    sessionMetadata: SessionMetadata,
    sessionListener: SessionEventListener?,
    prefetchingController: PrefetchingController?,
    advertEventListeners: List<AdEventListener>,
    sessionInjector: DI,
    private val cvCueProvider: CvCueManager,
    cleanup: () -> Unit
) : SessionController, PlayerEventListener, BufferingTimer.Listener, AddonCallbacks, CvCueManager by cvCueProvider,
    SessionController2, SessionStateController.Listener, AddonManagerAction.Listener,
    AddonEventListener, PlayerEngineItemListener {


    companion object {
        const val ZERO_DURATION_MS = 0L
        private const val MAX_BUFFER_MS = 0L
        private const val MIN_BUFFER_MS = 0L
        private const val RETRY_DELAY_MS = 0L
        private const val TIMEOUT_MS = 0L
        private val LOG_TAG: String? = null
        // How close (ms) an ad break must be to the error position to count as just ahead or behind.
        private const val AD_BREAK_PROXIMITY_MS = 10_000L

        /**
         * Runs when the class is initialised, so the string table is loaded before any instance's
         * initialisers call StringDecoder.
         */
        init {
            StringDecoder.load(SessionControllerImpl::class.java, 237)
        }
    }

    private var isStarted: Boolean = false
    private var assetDuration: Long? = null
    /**
     * Read by isSeekTargetBehind together with playbackEndMs; updateCurrentTime clears both on
     * every progress update.
     */
    private var bookmark: Long? = null
    private var playbackEndMs: Long? = null
    private var isActive: Boolean = false
    private var audioTrack: AudioTrackMetaData? = null
    private var currentAsset: AudioTrackMetaData? = null
    private var isLive: Boolean = false
    private var currentMedia: SubtitleTrackInfo? = null
    /**
     * The position captured when retrySession starts, before the engine is released.
     */
    private var lastPlaybackPosition: Long = 0L
    /**
     * Holds the stream format from the playout response's asset, set in onPlayoutResponse. The
     * codec failure checks read it through currentVideoFormat.
     */
    private var currentAdBreak: PlaybackConfig.StreamFormat? = null
    /**
     * Counts open user-input waits. enterBackground raises it, and skipAd lowers it, never below
     * 0, ending one wait on the add-on manager each time.
     */
    private var userInputWaitCount: Int = 0
    /**
     * Null means the options' own autoPlay is used. pause sets false and resume sets true, and
     * later player opens honour that choice.
     */
    private var autoPlay: Boolean? = null
    private var isPlaybackStarted: Boolean = false
    /**
     * Created lazily by getOrCreatePlayer. retrySession and shutdown release it and set it to
     * null, so the next getOrCreatePlayer builds a fresh engine.
     */
    private var playerEngine: Player? = null
    /**
     * True between startAdBreak and endAdBreak or onAdsFinished; buildError,
     * promptForUnwatchedAdBreak and retrySession read it.
     */
    private var inAdBreak: Boolean = false
    private var isAdPlaying: Boolean = false

    /**
     * Replaced by a copy carrying the new PIN in onPinSet, and by a copy without the PIN in
     * onOverridePin.
     */
    private var sessionData: SessionItem = sessionItem
    /**
     * The session's options. startSession may turn off deriveAdInfoFromManifest, and retrySession
     * swaps in rebuilt options, so later readers see the replacement.
     */
    private var dataSource: PlayerConfiguration = options
    private val metadata: SessionMetadata = sessionMetadata
    private var sessionListener: SessionEventListener? = sessionListener
    private val di: DI = sessionInjector


    /**
     * Adding Job() replaces the injected scope's Job with a new one that has no parent. Cancelling
     * this scope in shutdown therefore leaves the injected scope running, and isDisposed reports
     * that cancellation.
     */
    private val scope: CoroutineScope =
        sessionInjector.direct.instance<CoroutineScope>(tag = StringDecoder.decode(40493)) + Job()

    // Reuses the session prepared by the prefetcher, otherwise builds a new one that stops at ads
    private val dataCoordinator: SessionController3 =
        prefetchingController?.getSessionController()
            ?: sessionInjector.direct.instance<SessionParams, SessionController3>(
                arg = SessionParams(
                    sessionData,
                    StageConfigState(AdsMode.STOP_AT_ADS),
                    dataSource,
                    sessionMetadata,
                    scope
                )
            )

    /**
     * The instance's hash code is appended to the decoded prefix, so log lines from different
     * sessions can be told apart.
     */
    private val logTag = "${StringDecoder.decode(40494)}${hashCode()}"

    /**
     * Every known break. markAsWatched, buildError and isSeekWithinAdBreak search it,
     * getCurrentAdBreaks falls back to it for live streams, and onSSAISessionReleased empties it.
     */
    private var adBreaks: List<AdBreakData> = emptyList()
    /**
     * The breaks handed to the player and to the add-on manager for seek enforcement.
     * handleAdBreakData sets it, and clearPendingAdBreaks and onSSAISessionReleased empty it.
     */
    private var pendingAdBreaks: List<AdBreakData> = emptyList()
    private var activeAdBreaks: List<AdBreakData> = emptyList()
    /**
     * The playout's CDN endpoints, set in onPlayoutResponse. requestCdnCapInstructions polls with
     * them, and onFailover looks up the new CDN's URL here by name.
     */
    private var adBreakItems: List<PlaybackConfig.Endpoint> = emptyList()

    /**
     * A copy of the given list, so adding and removing here leaves the caller's list untouched.
     * Iteration, add, remove and clear lock on this list after construction.
     */
    private val adInsertionListeners: MutableList<AdEventListener> =
        advertEventListeners.toMutableList()

    /**
     * App-wide configuration. It supplies the buffering limit when the session options have none,
     * and the ad break policy that endAd reads.
     */
    private val dataStore: PlayerConfiguration2 = sessionInjector.direct.instance<PlayerConfiguration2>()

    // Only created when a positive buffering timeout is configured
    private val bufferingTimer: BufferingTimer? by lazy {
        // The session's limit wins; the global one is used only when the session's is null, so
        // null and 30000 give a 30000 ms timer. A limit of 0 or less gives no timer, and the state
        // machine then receives null.
        val timeout = dataSource.bufferingLimitInMilliseconds ?: dataStore.bufferingLimitInMilliseconds
        takeIf { timeout > 0L }?.let {
            it.di.direct.instance<Long, BufferingTimer>(arg = timeout)
        }
    }

    /**
     * Coroutines launched on scope plus this job are children of this job rather than of scope's
     * own Job. Because it is a SupervisorJob, one child's failure does not cancel its siblings.
     */
    private val sessionScope: CompletableJob = SupervisorJob()
    private val bookmarkRepository: BookmarkService by sessionInjector.instance<BookmarkService>()
    private val logger: EventSink by sessionInjector.instance<EventSink>()

    /**
     * Collects the events that the prepared session's ad fetch adds when a SCTE-35 signal is
     * turned into breaks.
     */
    private val pendingEvents: MutableList<CreativeGroup> = mutableListOf()

    internal val threadScope: ThreadScope = sessionInjector.direct.instance<ThreadScope>()

    /**
     * Resolved through DI on first use; onTracksChanged and getDuration call it before doing their
     * work.
     */
    private val lazyCallbackProvider: () -> Unit by sessionInjector.instance<() -> Unit>(
        tag = StringDecoder.decode(40495)
    )

    private val triggerManager: PlayheadTriggerController<PlayheadTrigger> by sessionInjector.instance<PlayheadTriggerController<PlayheadTrigger>>()
    private val cvCueRepository: CvCueTriggerController by sessionInjector.instance<CvCueTriggerController>()
    /**
     * The current seekable window, replaced by updateSeekableRange. isPlaying, setReferenceDate,
     * computeRetryPosition and computeRetryStart read it.
     */
    private var mediaPlaybackState: TimeWindow = TimeWindow(0L)
    /**
     * The JVM getter is renamed because the private getBitrateEstimator() below would otherwise
     * have the same JVM signature.
     */
    @get:JvmName("bitrateEstimatorValue")
    private val bitrateEstimator: TimeRange by sessionInjector.instance<TimeRange>()
    /**
     * Records the user's volume, mute, audio track and subtitle choices, and is handed the track
     * lists each time the tracks change.
     */
    private val defaultOptions: TrackPreferences = TrackPreferences()
    private val errorClassifier: WrappedPlayerError by sessionInjector.instance<WrappedPlayerError>()
    /**
     * Renamed for the same reason as bitrateEstimator: getCdnCapInstructions() is declared below.
     */
    @get:JvmName("cdnCapInstructionsValue")
    private val cdnCapInstructions: CdnCapInstructionsService by
        sessionInjector.instance<CdnCapInstructionsService>()

    // When enabled, the session listener is wrapped and also registered as an advert event listener
    private var activeListener: SessionEventListener? =
        if (dataSource.livePrerollEnabled && dataSource.livePrerollBufferingEventDelayMs > 0L) {
            // Used only when live preroll is on with a positive buffering event delay.
            // adInsertionListeners must be declared above, since the wrapper is added to it here.
            sessionInjector.direct.instance<SessionConfig, DelayedStatusChangedController>(
                arg = SessionConfig(
                    sessionListener ?: object : SessionEventListener {},
                    dataSource,
                    threadScope
                )
            ).also { adInsertionListeners.add(it) }
        } else {
            sessionListener
        }

    /**
     * Declared after activeListener because the apply block reads it. Properties initialise in
     * declaration order, so an earlier position would register null. setSessionListener updates
     * this registration later.
     */
    private val listenerRegistry: SessionController4 =
        dataCoordinator.playbackState.apply { setSessionListener(activeListener) }

    /**
     * Built on first access with bufferingTimer and activeListener as they are at that moment. The
     * method references make the machine call back into this controller for bookmarks, the
     * position, the unwatched break prompt, listener reset and CDN cap polling.
     */
    private val sessionEvents: StateMachine by lazy {
        StateMachine(
            activeListener,
            threadScope,
            bufferingTimer,
            this,
            this::saveBookmark,
            addonManager,
            logger,
            cleanup,
            this::saveBookmarkRespectingCredits,
            this::getPlaybackPositionWindow,
            this::promptForUnwatchedAdBreak,
            this::resetListenerIfNeeded,
            this::requestCdnCapInstructions
        )
    }

    // The one machine this controller builds; the getters below are the names its callers use.
    private val stateMachine: StateMachine
        get() = sessionEvents

    /**
     * Three names for the one lazily built machine; the first call to any of them builds it.
     */
    internal fun getPlaybackStateMachine(): StateMachine = sessionEvents

    internal fun getStateMachine(): StateMachine = sessionEvents

    internal fun getFsm(): StateMachine = sessionEvents

    private val lazyHolder: VideoPlayerView by sessionInjector.instance<VideoPlayerView>()
    private val activity: Activity? by sessionInjector.instanceOrNull<Activity>()

    /**
     * Built from the session's options at construction; a later swap of dataSource in retrySession
     * does not rebuild it.
     */
    private val trackSelector: TrackSelectionController =
        sessionInjector.direct.instance<PlayerConfiguration, TrackSelectionController>(arg = dataSource)

    /**
     * Bound to the prepared session's add-on manager.
     */
    private val trackOverrides: VideoQualityCapListener =
        sessionInjector.direct.instance<AddonManager, VideoQualityCapListener>(
            arg = dataCoordinator.addonManager()
        )

    /**
     * The session's add-on manager: the prepared session's, whether that came from the prefetcher
     * or was newly built. The versions' holders of it (sessionComponents, addonManagerProvider,
     * adBreakTracker, session, components) are this one.
     */
    internal val addonManager: AddonManager
        get() = dataCoordinator.addonManager()

    /**
     * True for live options.
     */
    private val isLiveContent: Boolean = dataSource.isLive()

    // From version 4.

    private var resumePosition: Long? = null
    private var startPosition: Long? = null
    private var isInAdBreak: Boolean = false
    private var currentAudioTrack: AudioTrackMetaData? = null
    /**
     * False until the first text track report, which goes out even when the track is null; later
     * reports need a change of track id.
     */
    private var hasNotifiedTextTrack: Boolean = false
    private var currentTextTrack: SubtitleTrackInfo? = null
    /**
     * Set by retrySession from the injected TimeRange's startMs. shouldRetryPlayback compares the
     * same source against it to limit how often retries happen.
     */
    private var lastRetryTime: Long = 0L
    // The video format of the playout being played (its codec and colour space).
    private val currentVideoFormat: PlaybackConfig.StreamFormat?
        get() = currentAdBreak
    /**
     * When true, selectAdBreaks yields no breaks, and handleAdBreakData does not hand live breaks
     * to the player.
     */
    private var adSchedulingDisabled: Boolean = false
    /**
     * Set by handleAdBreakData when the breaks describe a preroll-only live stream before the
     * machine is ready. It switches findMatchingAdBreak to prerollAdBreaks and lets
     * shouldRetryPrerollLive return true.
     */
    private var isPrerollOnlyLive: Boolean = false

    // Version 4's holders of version 1's collaborators are those collaborators.
    private val hardwareCapabilitiesLazy: Lazy<HardwareCapabilities> = lazy { di.direct.instance<HardwareCapabilities>() }
    private val coroutineScope: CoroutineScope get() = scope
    /**
     * The last break list accepted outside the preroll case; findMatchingAdBreak searches it.
     */
    private var receivedAdBreaks: List<AdBreakData> = emptyList()
    private var prerollAdBreaks: List<AdBreakData> = emptyList()
    private var videoVariants: List<VideoTrackInfo> = emptyList()
    private val adListeners: List<AdEventListener> get() = adInsertionListeners
    private val bookmarkServiceLazy: Lazy<BookmarkService> = lazy { bookmarkRepository }
    private val eventSinkLazy: Lazy<EventSink> = lazy { logger }
    /**
     * The non-linear ads seen so far; handleAdBreakData keeps them unique by identifier.
     */
    private val nonLinearAds: MutableList<CreativeGroup> = mutableListOf()
    private val playheadTriggerControllerLazy: Lazy<PlayheadTriggerController<PlayheadTrigger>> = lazy { triggerManager }
    /**
     * Resolved through DI on first use; it decides which errors are retryable, ignorable or codec
     * failures.
     */
    private val errorPredicateLazy: Lazy<ErrorPredicate> = lazy { di.direct.instance<ErrorPredicate>() }
    private val liveTimeSourceLazy: Lazy<TimeRange> = lazy { bitrateEstimator }
    private val videoPlayerViewLazy: Lazy<VideoPlayerView> = lazy { lazyHolder }
    private val trackSelectionController: TrackSelectionController get() = trackSelector
    private val qualityCapListener: VideoQualityCapListener get() = trackOverrides

    private val errorPredicate: ErrorPredicate
        get() = errorPredicateLazy.value

    private val playheadTriggerController: PlayheadTriggerController<PlayheadTrigger>
        get() = playheadTriggerControllerLazy.value

    private val hardwareCapabilities: HardwareCapabilities
        get() = hardwareCapabilitiesLazy.value

    private val eventSink: EventSink
        get() = eventSinkLazy.value

    private val videoPlayerView: VideoPlayerView
        get() = videoPlayerViewLazy.value

    /**
     * Matches on start time only and falls back to the given break, so callers always get a break.
     * Example: a stored break at 30000 with watched statuses, matched against a player break
     * starting at 30000, is returned in its place, carrying those statuses to listeners.
     */
    internal fun findMatchingAdBreak(adBreakData: AdBreakData): AdBreakData =
        (if (isPrerollOnlyLive) prerollAdBreaks else receivedAdBreaks)
            .firstOrNull { it.startTime == adBreakData.startTime } ?: adBreakData

    /**
     * The engine must implement AdPlaybackListener, or the cast throws. Breaks are set and loaded
     * before the options are built, and createSessionOptions hands the filtered list to the engine
     * again, so the open sees the filtered set.
     */
    private fun loadPlayer() {
        val player = getOrCreatePlayer() as AdPlaybackListener
        player.setAdBreaks(pendingAdBreaks)
        player.loadAdBreaks(getCurrentAdBreaks(), sessionData.playbackType, true)
        val options = createSessionOptions(startPosition, sessionOptions, getFilteredAdBreaks())
        // An autoPlay set by pause or resume overrides the options' value; null keeps the options'
        // value.
        options.autoPlay = autoPlay ?: options.autoPlay
        threadScope.runWithThreadCheck { player.open(options) }
    }

    // Creates the player on first use and registers the track cap listener for it
    internal fun getOrCreatePlayer(): Player {
        var player = playerEngine
        if (player == null) {
            player = buildPlaybackEngine()
            playerEngine = player
            // The cap listener is attached whenever a new engine is built, including after
            // retrySession has cleared playerEngine.
            attachCapListener()
        }
        return player
    }

    /**
     * The target is the engine's current position plus offsetMs, read on the dispatcher. Example:
     * at 60000, a rewind of 10000 seeks to 50000. No clamping happens here, so the target can be
     * below 0.
     */
    private fun performRelativeSeek(
        offsetMs: Long,
        exact: Boolean,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)?,
    ) {
        threadScope.runWithThreadCheck {
            seekTo(getOrCreatePlayer().getPosition() + offsetMs, exact, onEnforcedAds)
        }
    }

    private fun saveBookmarkRespectingCredits() {
        threadScope.runWithThreadCheck {
            val position = getOrCreatePlayer().getPosition()
            val startOfCredits = if (sessionData is VodSessionItem) {
                (sessionData as VodSessionItem).startOfCredits
            } else {
                null
            }
            // Example: with duration 3600000 and credits starting at 3300000, a position of
            // 3400000 saves 0, so the next start is from the beginning, while 1200000 is saved
            // unchanged. Non-VOD items have no credits and are clamped only at the duration.
            val bookmark = clampPosition(position, dataSource.getDuration(), startOfCredits)
            bookmarkRepository.saveBookmark(
                sessionData,
                metadata,
                bookmark,
                SingleShotCallback({ }, { error ->
                    CvLogger.debug(logTag) { "Bookmark could not be saved: $error" }
                })
            )
            // Add-ons hear the value at once, without waiting for the save callback, so they get
            // it even when the save fails.
            notifyBookmarkSet(bookmark)
        }
    }

    /**
     * Does nothing without an injected Activity or its window. Otherwise it sets one window flag
     * directly, or clears it through WindowFlagsHelper.
     */
    private fun setKeepScreenOn(enabled: Boolean) {
        val currentActivity: Activity? = activity
        if (currentActivity != null) {
            val window: Window? = currentActivity.window
            if (window != null) {
                if (enabled) {
                    window.addFlags(128)
                } else if (!enabled) {
                    WindowFlagsHelper.clearFlags(window, 128)
                }
            }
        }
    }

    /**
     * Gives 6000 ms for live types and 1000 ms for others; getDelayForPlaybackType gives the same
     * values.
     */
    private fun getIntervalForPlaybackType(): Long =
        if (PlaybackType.isLive(sessionData.playbackType)) 6000L else 1000L

    /**
     * Saves the raw position with no credits or duration clamping, unlike
     * saveBookmarkRespectingCredits. Both report to add-ons before the save completes.
     */
    private fun saveBookmark() {
        threadScope.runWithThreadCheck {
            val position = getOrCreatePlayer().getPosition()
            bookmarkRepository.saveBookmark(
                sessionData,
                metadata,
                position,
                SingleShotCallback({
                    CvLogger.debug(logTag) { "Bookmark saved" }
                }, { error ->
                    CvLogger.debug(logTag) { "Bookmark could not be saved: $error" }
                })
            )
            notifyBookmarkSet(position)
        }
    }

    private fun getDelayForPlaybackType(): Long =
        if (PlaybackType.isLive(sessionData.playbackType)) 6000L else 1000L

    /**
     * Add-ons hear a selection only when its id differs from the last one. A null track is stored
     * but not reported. Example: ids 2 then 2 report once, and a following 3 reports again.
     */
    private fun onAudioTrackSelected(track: AudioTrackMetaData?) {
        if (track != null) {
            val current = currentAudioTrack
            if (current == null || current.id != track.id) {
                addonManager.nativePlayerDidSetAudioTrack(track.toAudioTrack())
            }
        }
        currentAudioTrack = track
    }

    /**
     * Live positions are pulled back by computeRetryStart. On-demand playback inside an ad break
     * resumes at the window's first value when there is one, and otherwise 1000 ms later; other
     * positions are kept. Example: 120000 in a break with no window gives 121000.
     */
    private fun getRetryPosition(
        positionBeforeRetry: Long,
        isInAdBreak: Boolean,
        seekTo: Pair<Long, Boolean>?,
    ): Long {
        var position = positionBeforeRetry
        if (PlaybackType.isLive(sessionData.playbackType)) {
            position = computeRetryStart(position)
        } else if (isInAdBreak) {
            position = if (seekTo == null) {
                position + 1000L
            } else {
                seekTo.first
            }
        }
        return position
    }

    /**
     * The first call always reports, even a null track; later calls report only when the id
     * changes. The track is stored either way.
     */
    private fun onTextTrackSelected(track: SubtitleTrackInfo?) {
        if (hasNotifiedTextTrack) {
            if (currentTextTrack?.id != track?.id) {
                hasNotifiedTextTrack = true
                addonManager.nativePlayerDidSetTextTrack(track?.toTrack())
            }
        } else {
            hasNotifiedTextTrack = true
            addonManager.nativePlayerDidSetTextTrack(track?.toTrack())
        }
        currentTextTrack = track
    }

    /**
     * The pending breaks minus those whose ads are all watched, or no breaks when scheduling is
     * disabled.
     */
    private fun getFilteredAdBreaks(): List<AdBreakData> =
        selectAdBreaks(adSchedulingDisabled, pendingAdBreaks, false)

    /**
     * The listener fires only on the move from uncapped to capped, while the cap itself is applied
     * every time.
     */
    // Versions 6 and 8 name this setDynamicCap and applyTrackCapability; a null cap lifts the
    // origin's cap.
    private fun applyQualityCap(cap: QualityCap?, origin: InternalQualityCapType) {
        // isActive is read before this cap is set, so it reflects the selector's state without the
        // new cap.
        if (!trackSelectionController.isActive()) {
            qualityCapListener.onCapRequested(cap, origin)
        }
        trackSelectionController.setVideoQualityCap(cap, origin)
    }

    /**
     * Needs both the predicate match and a known current format that is SDR and H265; with no
     * format it is false.
     */
    private fun isSdrH265Failure(error: PlayerError): Boolean {
        if (errorPredicate.matchesSdrCodecError(error)) {
            val format = currentVideoFormat
            if (format != null &&
                format.colorSpace == PlaybackConfig.VideoColorSpace.SDR &&
                format.vCodec == PlaybackConfig.VideoCodec.H265
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Works like isSdrH265Failure, but any colour space counts.
     */
    private fun isH265Failure(error: PlayerError): Boolean {
        if (errorPredicate.matchesCodecError(error)) {
            val format = currentVideoFormat
            if (format != null && format.vCodec == PlaybackConfig.VideoCodec.H265) {
                return true
            }
        }
        return false
    }

    /**
     * Recoverable errors lead to a retry only when content has not finished and the stream is not
     * preroll-only live. Before the machine is ready, only the two codec failure checks lead to a
     * retry. Once it is ready, a retry needs no retry in progress, an error code other than the
     * excluded one, a configured rate limit, and more than that limit since the last retry.
     * Example: a limit of 30000, a last retry at 100000 and now at 120000 give 20000, so there is
     * no retry.
     */
    private fun shouldRetryPlayback(error: PlayerError): Boolean {
        if ((error.diagnostics?.isRecoverable == true) && !getPlaybackStateMachine().isSessionContentFinished && !isPrerollOnlyLive) {
            // Codec failures before playback has started are always retried
            if ((getPlaybackStateMachine().isReady || !isSdrH265Failure(error)) &&
                (getPlaybackStateMachine().isReady || !isH265Failure(error))
            ) {
                if (!getPlaybackStateMachine().isReady ||
                    getPlaybackStateMachine().isRetrying() ||
                    error.code == cl.i_2.a(40499)
                ) {
                    return false
                }
                // Once the machine is ready, a null limit means no retry at all.
                val minimumRetryInterval = dataSource.sessionRetryRateLimitInMilliseconds ?: return false
                if (liveTimeSourceLazy.value.startMs - lastRetryTime <= minimumRetryInterval) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * True only for a preroll-only live stream whose machine is not in ReadyState and whose error
     * is recoverable.
     */
    private fun shouldRetryPrerollLive(error: PlayerError): Boolean {
        val shouldRetry = if (!isPrerollOnlyLive ||
            getPlaybackStateMachine().state is ReadyState ||
            !(error.diagnostics?.isRecoverable == true)
        ) {
            false
        } else {
            true
        }
        CvLogger.debug(logTag) { "shouldRetryPrerollLive: $shouldRetry, error: $error" }
        return shouldRetry
    }

    private fun handleAdBreakData(adBreakDataHolder: AdBreaks, adBreakSource: ManifestSource) {
        CvLogger.debug(logTag) { "handleAdBreakData: $adBreakDataHolder, source: $adBreakSource" }
        // Add only the non-linear ads that are not known yet
        for (nonLinearAd in adBreakDataHolder.nonLinearAds) {
            if (nonLinearAds.firstOrNull { it.identifier == nonLinearAd.identifier } == null) {
                nonLinearAds.add(nonLinearAd)
            }
        }
        // An empty break list ends here, after the non-linear ads are recorded, with no add-on or
        // listener notification.
        val rawAdBreaks = adBreakDataHolder.adBreaks.takeIf { it.isNotEmpty() } ?: return
        // Deferred so that the branches below update the stored lists first. It reads
        // pendingAdBreaks when run, and for live types it shifts offset breaks before listeners
        // get them.
        val adBreakDataRunnable = {
            addonManager.onAdBreakDataReceived(rawAdBreaks)
            AdBreakDataDispatcher(this, rawAdBreaks).invoke()
            val adBreaksToDispatch = if (PlaybackType.isLive(sessionData.playbackType)) {
                pendingAdBreaks.offsetAdBreaks()
            } else {
                pendingAdBreaks
            }
            threadScope.runWithThreadCheck(true) {
                forEachListener { it.onAdBreakDataUpdated(adBreaksToDispatch) }
            }
        }
        // Copies watched statuses from the previously received breaks onto the matching ads of the
        // new list before that list is stored, so a refreshed list keeps what has already been
        // watched.
        rawAdBreaks.mergeAdBreaks(receivedAdBreaks)
        // A preroll-only live list that arrives before the machine is ready is kept apart in
        // prerollAdBreaks and leaves receivedAdBreaks and pendingAdBreaks unchanged.
        if (LivePrerollUtil.isPrerollOnlyLive(rawAdBreaks, sessionData.playbackType) &&
            !getPlaybackStateMachine().isReady
        ) {
            CvLogger.debug(logTag) { cl.i_2.a(3553) + isPlaying() }
            isPrerollOnlyLive = true
            prerollAdBreaks = rawAdBreaks
            warnOnMultipleAdBreaks(rawAdBreaks)
            adBreakDataRunnable()
        } else if (!isInAdBreak) {
            receivedAdBreaks = rawAdBreaks
            // filterNonEmpty is passed true for non-live types and false for live ones.
            pendingAdBreaks = rawAdBreaks.filterNonEmpty(!PlaybackType.isLive(sessionData.playbackType))
            if (PlaybackType.isLive(sessionData.playbackType) && !adSchedulingDisabled) {
                // Only live breaks go to the engine here; on-demand breaks reach it when
                // startPlayout and createSessionOptions open it.
                getOrCreatePlayer().setAdBreaks(pendingAdBreaks)
            }
            handleManifestAdBreaks(adBreakSource)
            adBreakDataRunnable()
        }
    }

    // From version 5: its dispatcher and slot are version 1's thread scope and options.
    private val dispatcher: ThreadScope
        get() = threadScope

    private val slot: PlayerConfiguration
        get() = dataSource

    /**
     * Rethrows after reporting either failure, so the launching coroutine in onPlayoutResponse
     * ends without calling startPlayback.
     */
    private fun startPlayout(
        playoutResponse: PlayoutResponse,
        prefetchedItem: ContentUrlProvider? = null,
    ) {
        onPlaybackTypeChanged(playoutResponse.playbackType)
        // isLive needs both the construction-time live flag and SessionUtils.supportsLive for the
        // playout's type.
        this.isLive = isLiveContent && SessionUtils.supportsLive(
            di,
            dataStore,
            playoutResponse.playbackType.toCommonPlaybackType(),
            slot
        )

        try {
            val player = getOrCreatePlayer()
            // Removing before adding keeps the controller registered only once when startPlayout
            // runs again on the same engine.
            player.removePlayerListener(this)
            player.addPlayerListener(this)
            player.loadAdBreak(
                playoutResponse,
                pendingAdBreaks,
                addonManager.expectedTimedID3Tags,
                isLive,
                prefetchedItem,
            )
            // This local shadows the sessionData property. The bookmark's positionMS becomes
            // assetDuration and is used as the start position.
            val sessionData = playoutResponse.bookmark
            assetDuration = sessionData?.positionMS
            val vodItem = createSessionOptions(assetDuration, slot, getCurrentAdBreaks())
            // A choice made through pause or resume wins; otherwise the options' isBuffering()
            // sets autoPlay.
            vodItem.autoPlay = autoPlay ?: vodItem.isBuffering()
            player.open(vodItem)
        } catch (e: PlayerInitException) {
            // An init failure is only logged through onPlaybackError; other exceptions go through
            // onError and may trigger a retry.
            onPlaybackError(PlaybackError(e.errorMessage ?: StringDecoder.get(40502)))
            throw e
        } catch (e: Exception) {
            StringDecoder.get(40500).let {
                onError(
                    PlayerException(
                        StringDecoder.get(40501),
                        it + e.localizedMessage,
                        cause = e
                    )
                )
            }
            throw e
        }
    }

    /**
     * Listeners hear the end only for a matching break that has ads, but the flag reset, the
     * add-on manager and the engine always run. When watched breaks are skipped, a playhead
     * trigger for the break's end is added if the factory returns one. Pending breaks are then
     * republished to listeners.
     */
    private fun endAdBreak(adBreak: AdBreakData) {
        CvLogger.debug(logTag) { "endAdBreak" }
        val matchingAdBreak = findMatchingAdBreak(adBreak)
        matchingAdBreak.takeIf { it.ads.isNotEmpty() }?.let { adBreakInfo ->
            dispatcher.runWithThreadCheck { this.forEachAddon { it.onAdBreakEnded(adBreakInfo) } }
        }
        this.inAdBreak = false
        addonManager.onAdBreakEnded(matchingAdBreak)
        getOrCreatePlayer().onAdBreakEnded(matchingAdBreak)
        if (this.shouldSkipWatchedAdBreaks()) {
            PlayheadTriggerFactory.toAdBreakEndTrigger(getOrCreatePlayer(), matchingAdBreak)?.let {
                triggerManager.addTrigger(it)
            }
        }
        forEachListener { listener ->
            listener.onAdBreakDataUpdated(this.pendingAdBreaks)
        }
    }

    private fun startAdBreak(adBreak: AdBreakData) {
        CvLogger.debug(logTag) { "startAdBreak" }
        // Skipped when isSeekTargetBehind holds; nothing is notified, and inAdBreak stays as it
        // was.
        if (isSeekTargetBehind()) {
            CvLogger.warn(logTag) { "startAdBreak skipped" }
            return
        }

        // Only breaks with ads reach the listeners; the flag, the add-on manager and the engine
        // are updated either way.
        adBreak.takeIf { it.ads.isNotEmpty() }?.let { adBreakInfo ->
            dispatcher.runWithThreadCheck {
                this.forEachAddon { it.onAdBreakStarted(adBreakInfo) }
            }
        }

        this.inAdBreak = true
        addonManager.onAdBreakStarted(adBreak)
        getOrCreatePlayer().onAdBreakStarted(adBreak)
    }

    /**
     * Blocks the caller until the foreground thread returns the position. toInt wraps Long
     * positions above Int.MAX_VALUE ms.
     */
    private fun getPlaybackPositionWindow(): Int = dispatcher.runInForegroundBlocking { getOrCreatePlayer().getPosition().toInt() }

    private fun getAssetMetadata() = metadata.assetMetadata

    /**
     * Without an ad break policy the watched flag is ignored and the ad passes unchanged.
     * Otherwise the ad, and its copies in adBreaks, are first marked Watched in place.
     */
    private fun endAd(adData: AdData, adBreak: AdBreakData) {
        CvLogger.debug(logTag) { "endAd" }
        val isIgnoreStitchedAdsFlag = dataStore.adBreakPolicyConfiguration?.ignoreWatchedFlag ?: true
        val adDataWithWatchedInfo = if (isIgnoreStitchedAdsFlag) adData else markAsWatched(adData, adBreak)
        val matchingAdBreak = findMatchingAdBreak(adBreak)
        dispatcher.runWithThreadCheck {
            this.forEachAddon { it.onAdEnded(adDataWithWatchedInfo, matchingAdBreak) }
        }

        addonManager.onAdEnded(adDataWithWatchedInfo, matchingAdBreak)
    }

    /**
     * Active states keep the screen on through onStateChanged. The when lists every state, so a
     * new state must be placed here.
     */
    private fun PlaybackState.isActiveState() = when (this) {
        PlaybackState.REBUFFERING,
        PlaybackState.PLAYING,
        PlaybackState.SEEKING,
        PlaybackState.LOADING -> true
        PlaybackState.PAUSED,
        PlaybackState.STOPPED,
        PlaybackState.FINISHED -> false
    }

    /**
     * Listeners and the add-on manager get the stored break with the same start time when there is
     * one.
     */
    private fun reportAdError(cause: PlayerError, adData: AdData?, adBreak: AdBreakData) {
        CvLogger.debug(logTag) { "reportAdError" }
        dispatcher.runWithThreadCheck {
            this.forEachAddon { it.onAdError(cause, adData, findMatchingAdBreak(adBreak)) }
        }
        addonManager.onAdError(cause, adData, findMatchingAdBreak(adBreak))
    }

    // Shifts each offset ad break by the total duration of the offset ad breaks before it.
    private fun List<AdBreakData>.offsetAdBreaks(): List<AdBreakData> {
        var runningOffset = 0L
        return map { adBreakItem ->
            when (adBreakItem) {
                is AdBreakData.OffsetAdBreak -> adBreakItem.copy(startTime = adBreakItem.startTime + runningOffset).also {
                    runningOffset += it.totalDuration
                }
                else -> adBreakItem
            }
        }
    }

    /**
     * Unlike the start and end reports, the break is passed on as given, without
     * findMatchingAdBreak.
     */
    private fun reportAdPosition(position: Long, duration: Long, adData: AdData, adBreak: AdBreakData) {
        dispatcher.runWithThreadCheck {
            this.forEachAddon { it.onAdPositionUpdate(position, duration, adData, adBreak) }
        }
        addonManager.onAdPositionUpdate(position, duration, adData, adBreak)
    }

    /**
     * Turns loading stages into log events on the state machine. AnalyticsAddonsStarted instead
     * sends add-ons a device context built from the Activity and the options, and does nothing
     * without an Activity. Other stages are ignored.
     */
    private fun onSessionStateChanged(newState: SessionStage) {
        CvLogger.debug(logTag) { "onSessionStateChanged: $newState" }
        when (newState) {
            SessionStage.AddonManagerInitStart -> getStateMachine().handleLogEvent(Event.AddonEventWrapper(LoadState.Loading))
            SessionStage.MakingPlayoutRequest -> getStateMachine().handleLogEvent(Event.OvpRequestEvent(RequestState.Requesting))
            SessionStage.ActivatingDrm -> getStateMachine().handleLogEvent(Event.DrmStatusEvent(RequestState.Requesting))
            SessionStage.FetchingAds -> getStateMachine().handleLogEvent(Event.AdsRequestEvent(RequestState.Requesting))
            SessionStage.AnalyticsAddonsStarted -> activity?.let {
                val deviceContext = di.direct.instance<PlayerContext, AddonConfig>(arg = PlayerContext(it, sessionOptions))
                addonManager.onUpdateDeviceContext(deviceContext)
            }
            else -> Unit
        }
    }

    /**
     * Keeps three holders of the listener in step: this field, the state machine (which this call
     * builds on first use) and the prepared session's registry.
     */
    private fun setSessionListener(newSessionListener: SessionEventListener?) {
        this.sessionListener = newSessionListener
        getStateMachine().sessionListener = newSessionListener
        this.listenerRegistry.setSessionListener(newSessionListener)
    }

    /**
     * Skipped while isSeekTargetBehind holds; otherwise listeners and the add-on manager get the
     * ad with the stored break of the same start time.
     */
    private fun reportAdStarted(adData: AdData, adBreak: AdBreakData) {
        CvLogger.debug(logTag) { "reportAdStarted: $adData" }
        if (isSeekTargetBehind()) {
            CvLogger.warn(logTag) { "reportAdStarted skipped" }
            return
        }
        val timeOfPlayheadInformed = findMatchingAdBreak(adBreak)
        dispatcher.runWithThreadCheck {
            this.forEachAddon { it.onAdStarted(adData, timeOfPlayheadInformed) }
        }
        addonManager.onAdStarted(adData, timeOfPlayheadInformed)
    }

    /**
     * PlayerError failures get a rebuilt code and go to the state machine. A PlayerException goes
     * through onError and may retry. Anything else is wrapped in a new PlayerException with the
     * original as its cause. Each branch yields a non-null value, so the chain stops at the first
     * match.
     */
    private fun handlePrefetchError(state: PrefetchState.PrefetchStateFailed) {
        (state.error as? PlayerError)?.let(::reportError)
            ?: (state.error as? PlayerException)?.also {
                CvLogger.error(logTag) { "Prefetch failed: ${state.error}" }
                onError(it)
            }
            ?: run {
                CvLogger.error(logTag) { "Prefetch failed with unexpected error: ${state.error}" }
                PlayerException(
                    StringDecoder.get(40504),
                    state.error.message ?: StringDecoder.get(40503),
                    cause = state.error
                ).also(::onError)
            }
    }

    // Warns when an ad break without ads comes before the last one in a list that also has ad breaks with ads.
    private fun warnOnMultipleAdBreaks(adBreaks: List<AdBreakData>) {
        // Example: breaks [with ads, empty, with ads] warn, because the first empty one is at
        // index 1 and the last index is 2. [with ads, empty] does not warn, and neither does a
        // single break, since more than one is needed.
        val firstEmptyIndex = adBreaks.indexOfFirst { it.ads.isEmpty() }

        val sizeGreaterThanOne = adBreaks.size > 1
        val hasAdBreaksWithAds = adBreaks.any { it.ads.isNotEmpty() }
        val hasEmptyAdBreak = firstEmptyIndex != -1
        val emptyAdBreakNotLast = firstEmptyIndex != adBreaks.size - 1

        if (sizeGreaterThanOne && hasAdBreaksWithAds) {
            if(hasEmptyAdBreak && emptyAdBreakNotLast){
                val message = StringDecoder.get(40505)
                addonManager.nativePlayerDidWarning(PlayerFailureException(message))

                CvLogger.warn(logTag) { "warnOnMultipleAdBreaks" }
            }
        }
    }

    /**
     * Prepares the engine only for manifest-sourced breaks, and only when deriving ad info from
     * the manifest is on; startSession turns that option off when the session can prefetch.
     */
    private fun handleManifestAdBreaks(adBreakSource: ManifestSource) {
        if (slot.deriveAdInfoFromManifest && adBreakSource == ManifestSource.MANIFEST) {
            getOrCreatePlayer().prepare()
        }
    }

    /**
     * A sub code that is not a number becomes -1; the main code is rebuilt by buildError with no
     * position.
     */
    private fun PlaybackError.mapErrorCode(): PlaybackError {
        val newErrorCode = buildError(errorCode)

        val newAuxCode = subCode.toIntOrNull() ?: -1
        return PlaybackError(newErrorCode, newAuxCode)
    }

    /**
     * Reads isLive when the message is built, not when this method is called.
     */
    private fun playbackTypeMessage(type: PlaybackType): () -> String = {
        "Playback type: $type, live: $isLive"
    }

    // From version 6.
    private var initialPosition: Long? = null

    private var selectedAudioTrack: AudioTrackMetaData? = null

    private var sessionTearDown = false


    private var isPrepared = false

    private var isReleased = false

    // Version 6's metadata, seekable range and coordinator are version 1's.
    private val sessionMetadata: SessionMetadata
        get() = metadata

    private val seekableRange: TimeWindow
        get() = mediaPlaybackState

    private val sessionCoordinator: SessionController3
        get() = dataCoordinator

    /**
     * Forced software decoding uses the Software level; otherwise the device's level is used, with
     * Software when that level is unknown. The first configured DRM cap at that level whose
     * minimum HDCP is absent or met wins. When none matches, the DRM cap is lifted.
     */
    private fun selectDecoderCap(forceSoftwareDecoding: Boolean) {

        val securityLevel = if (forceSoftwareDecoding) {
            VideoQualityCap.DrmVideoQualityCap.DrmSecurityLevel.Software
        } else {
            VideoQualityCap.DrmVideoQualityCap.DrmSecurityLevel.fromHwValue(
                capabilities.getSecurityLevel()
            )
                ?: VideoQualityCap.DrmVideoQualityCap.DrmSecurityLevel.Software
        }

        // Queried only when a cap at the matching level asks for a minimum HDCP version, because
        // && and let short-circuit before reaching it. An unknown HDCP level fails the
        // requirement.
        val hdcpVersion by lazy {
            VideoQualityCap.DrmVideoQualityCap.HdcpVersion.fromPlayerLevel(
                capabilities.getConnectedHdcpLevel2()
            )
        }

        val dynamicDrmVideoQualityCap = drmVideoQualityCaps().firstOrNull { qualityCap ->
            qualityCap.drmSecurityLevel == securityLevel &&
                    qualityCap.minHdcpVersion.let { minHdcpVersion ->
                        minHdcpVersion == null ||
                                hdcpVersion?.let { it >= minHdcpVersion } ?: false
                    }
        }

        applyQualityCap(dynamicDrmVideoQualityCap?.let { QualityCap.fromPublicCap(it.videoCap) }, InternalQualityCapType.DrmSecurityLevel)
    }

    /**
     * Starts a user-input wait on the machine, then blocks until the listener has been offered the
     * PIN prompt on the foreground thread. The callbacks lead to onPinSet, onOverridePin and
     * onPinCancelled.
     */
    private fun handlePrefetchReady(event: PrefetchState.PrefetchStatePinRequired) {
        stateMachine.onUserInputWaitStarted()
        threadScope.runInForegroundBlocking {
            // The prompt goes to sessionListener, not to a wrapper held in activeListener.
            sessionListener?.onSessionItemLoaded(
                sessionData,
                PinErrorInfo(event.error.reason, event.pinAttempts),
                PinCallbacks(::onPinSet, ::onOverridePin, ::onPinCancelled)
            )
            Unit
        }
    }

    /**
     * The code is rebuilt with the exception's last known position, and the original becomes the
     * cause. A null isFatal keeps the original's value.
     */
    private fun PlayerException.copyErrorWithFatal(
        isFatal: Boolean? = null,
    ): PlayerException {
        return PlayerException(
            buildError(errorCode, lastKnownPosition),
            message,
            isFatal ?: this.isFatal,
            extendedStatus,
            lastKnownPosition,
            this
        )
    }

    /**
     * Events arriving after shutdown are logged and dropped, since shutdown cancels scope.
     */
    internal fun handlePrefetchEvent(x: PrefetchState) {
        if (isDisposed()) {
            CvLogger.warn(logTag) { "ignoring prefetch event: $x" }
            return
        }
        when (x) {
            is PrefetchState.PrefetchStatePlayout -> {
                // The listener sees the playout first. Then the first endpoint becomes the current
                // CDN and the cap poll target, the breaks are handled, the playout is opened, and
                // the machine starts from the options' position, or 0.
                threadScope.runInForegroundBlocking {
                    sessionListener?.onPlayoutResponse(x.playoutResponse)
                    Unit
                }

                x.playoutResponse.asset?.endpoints?.firstOrNull()?.let { endpoint ->
                    currentCdn = endpoint.name
                    cdnCapInstructions.setCdnUrl(endpoint.url)
                }

                onAdBreak(x.adBreakDataHolder, ManifestSource.MEDIA_TAILOR_TRACKING)

                onPlayoutResponse(x.playoutResponse)

                stateMachine.bookmark = dataSource.playbackPosition ?: 0L
                stateMachine.start()
            }

            is PrefetchState.PrefetchStateFailed -> {
                CvLogger.debug(logTag) { "prefetch failed: $x" }
                handlePrefetchError(x)
            }

            is PrefetchState.PrefetchStatePinRequired -> handlePrefetchReady(x)
            is PrefetchState.PrefetchStateSession -> onSessionStateChanged(x.state)
            is PrefetchState.PrefetchStateCode -> stateMachine.provider = x.code
        }
    }

    private fun onPinEventReset() {
        threadScope.runInForegroundBlocking {
            getOrCreatePlayer().stop()
        }
    }

    /**
     * Checks disposal inside the task, because shutdown can cancel scope between scheduling and
     * running.
     */
    private fun schedulePrefetch(config: PlayoutResponse, url: ContentUrlProvider? = null) {
        threadScope.runInForeground {
            if (isDisposed()) {
                return@runInForeground
            }
            stateMachine.state.startLoading()
            startPlayout(config, url)
        }
    }

    private fun registerSessionCoordinator() {
        listenForPrecursorResponses()
    }

    /**
     * Quality cap changes are passed to the quality cap listener. New limits go to the engine when
     * one exists: a null width becomes Int.MAX_VALUE, and the height passes as is. Once the
     * machine is killed, the listener stops hearing of changes.
     */
    private fun attachCapListener() {
        trackSelector.addListener(object : CapSelectorListener {
            override fun onCapChanged(cap: QualityCap?, origin: InternalQualityCapType) {
                qualityCapListener.onCapRequested(cap, origin)
            }

            override fun onMaxQualityChanged(
                old: QualityCapConfiguration?,
                newCap: QualityCapConfiguration
            ) {
                playerEngine?.setBitrateLimits(
                    newCap.bitrateCap?.second?.bitrate,
                    newCap.resolutionCap?.second?.let { Pair(it.maxWidth ?: Int.MAX_VALUE, it.maxHeight) },
                    newCap.shouldClearBuffer
                )
                if (stateMachine.state !is KilledState) {
                    qualityCapListener.onCapChanged(old, newCap)
                }
            }

        })
    }

    // Close enough to the end of the seekable range: no resume position is used.
    private fun computeRetryPosition(positionBeforeRetry: Long): Long {
        // Example: a seekable end of 3600000, a position of 3595000 and a tolerance of 10000 leave
        // 5000, within the tolerance, so 0 is returned; otherwise computeRetryStart decides.
        val derivedPosition = if (seekableRange.end - positionBeforeRetry <= dataSource.liveEdgeToleranceInMilliseconds) {
            0L
        } else {
            computeRetryStart(positionBeforeRetry)
        }
        return derivedPosition
    }

    /**
     * Polls only when the option is on. Each result picks this platform's entry, using the
     * platform named in the add-ons' device context. Null data or no entry gives a null cap, which
     * lifts the CoordinatedCdn cap.
     */
    private fun requestCdnCapInstructions() {
        if (dataSource.enableCdnBitrateCap) {
            cdnCapInstructions.startPoll(adBreakItems) { data ->
                CvLogger.verbose(logTag) { "cdn cap instructions: $data" }
                applyQualityCap(
                    data?.capInstructions
                        ?.get(deviceInfo.platform)
                        ?.let { QualityCap.BitrateCap(it.toInt()) },
                    InternalQualityCapType.CoordinatedCdn
                )
            }
        }
    }

    /**
     * Subtracts how far the engine is behind the seekable start, and never returns less than 1.
     * Example: a start of 100000 with the engine at 90000 is a lag of 10000, so 95000 becomes
     * 85000. An engine at or past the start leaves the position as it is.
     */
    private fun computeRetryStart(positionBeforeRetry: Long): Long =
        max(1L, positionBeforeRetry - max(0L, seekableRange.start - getOrCreatePlayer().getPosition()))

    /**
     * A null message counts as empty.
     */
    private fun PlayerException.hasFlaggedErrorCode(): Boolean =
        message.orEmpty().contains(cl.i_2.a(40506))

    // Version 6's handleError is the fatal path that versions 8 and 10 call handleError2.
    private fun handleError2(error: PlayerException) {
        if (error.hasFlaggedErrorCode()) {
            stateMachine.state.fail(error)
        } else {
            stateMachine.state.onError(error)
        }
    }

    /**
     * Blocks until the engine has dropped this listener and cleared; it builds an engine first if
     * none exists.
     */
    private fun resetPlayerState() {
        threadScope.runInForegroundBlocking {
            getOrCreatePlayer().apply {
                removePlayerListener(this@SessionControllerImpl)
                clear()
            }
        }
    }

    /**
     * Out of range, it logs one of two tags, depending on whether the window has a stream start
     * time, and returns false.
     */
    private fun isInSeekRange(seekableTimeRange: TimeWindow, date: Date): Boolean {
        return if (seekableTimeRange.containsDate(date)) true
        else {
            val tag = if (seekableTimeRange.streamStartTimeMs != null)
                cl.i_2.a(40507) else cl.i_2.a(40508)
            CvLogger.warn(logTag) {
                "out of seek range: $date $tag"
            }
            false
        }
    }

    /**
     * Returns 0 when [position] is at or past [duration] or past a positive [startOfCredits],
     * so playback starts from the beginning; otherwise returns [position].
     */
    private fun clampPosition(position: Long, duration: Long, startOfCredits: Long?): Long = when {
        position >= duration -> 0L
        startOfCredits != null && startOfCredits > 0L && position >= startOfCredits -> 0L
        else -> position
    }

    private fun isLivePlayback(): Boolean {
        return PlaybackType.isLive(sessionData.playbackType)
    }

    /**
     * The receiver is the new list. For each of its breaks whose identifier appears in from, its
     * ads with matching identifiers take their status from the older copy. Example: ad X marked
     * watched in the old break 2 makes X watched in the new break 2.
     */
    private fun List<AdBreakData>.mergeAdBreaks(from: Collection<AdBreakData>) {
        forEach { cachedAdBreak ->
            from.firstOrNull { it.identifier == cachedAdBreak.identifier }?.let { newAdBreak ->
                cachedAdBreak.ads.forEach { cacheAd ->
                    newAdBreak.ads.firstOrNull { it.identifier == cacheAd.identifier }?.let {
                        cacheAd.status = it.status
                    }
                }
            }
        }
    }


    // From version 7.
    private var isPinOverride: Boolean = false
    private val cueController: CvCueManager
        get() = cvCueProvider
    private val adBreakTracker: SessionController3
        get() = dataCoordinator
    // The engine is configured with the session's options.
    private val engineConfiguration: PlayerConfiguration
        get() = dataSource
    private lateinit var lazyComponent: Lazy<Any>
    /**
     * The engine is resolved from DI as an AdPlaybackListener keyed on PlayerSetup. The session
     * listener is passed only when it implements PlaybackMetricsListener; otherwise null is
     * passed.
     */
    private fun buildPlaybackEngine(): Player {
        val direct = di.direct
        val playerSetup = PlayerSetup(
            videoPlayerView,
            hardwareCapabilities,
            engineConfiguration,
            sessionData.playbackType,
            sessionListener as? PlaybackMetricsListener
        )
        return direct.instance<PlayerSetup, AdPlaybackListener>(arg = playerSetup)
    }

    /**
     * True only when both values are set, the end mark is not -1, and the end mark lies before the
     * bookmark. Example: an end of 40000 and a bookmark of 50000 give true, so ad starts are
     * skipped.
     */
    private fun isSeekTargetBehind(): Boolean {
        val bookmarkValue = bookmark
        return bookmarkValue != null && (playbackEndMs?.takeIf { it != -1L } ?: return false) < bookmarkValue
    }

    /**
     * Raised when an external display is detected; it goes through onError like other errors.
     */
    private fun reportUnavailable() {
        onError(
            PlayerException(
                cl.i_2.a(40509),
                cl.i_2.a(40510)
            )
        )
    }

    /** The add-ons' ad events go to the session's ad event listeners. */
    internal fun forEachAddon(action: (AdEventListener) -> Unit) = forEachListener(action)

    internal fun getLogTag(): String = logTag

    /**
     * The lock is held for the whole pass, so the list cannot change under it. A listener must not
     * add or remove listeners from inside its callback.
     */
    private fun forEachListener(action: (AdEventListener) -> Unit) {
        synchronized(adInsertionListeners) {
            adInsertionListeners.forEach(action)
        }
    }

    // Active ad breaks win; live streams fall back to all known breaks.
    private fun getCurrentAdBreaks(): List<AdBreakData> =
        when {
            activeAdBreaks.isNotEmpty() -> activeAdBreaks
            isLive -> adBreaks
            else -> pendingAdBreaks
        }

    /**
     * Marks the given ad, then every ad with its identifier in the stored break of the same start
     * time. Returns the same object, now mutated.
     */
    private fun markAsWatched(adData: AdData, adBreakData: AdBreakData): AdData {
        MarkWatchedAction(adData)
        val index = adBreaks.indexOfFirst { it.startTime == adBreakData.startTime }
        if (index >= 0) {
            adBreaks[index].ads.filter(SameIdPredicate(adData)).forEach(MarkWatchedAction)
        }
        return adData
    }

    /**
     * Acts only when a wrapper listener is installed. The wrapper is kept while ad breaks are
     * active or a rebuffering event is pending; otherwise the plain session listener is set on the
     * machine and the registry.
     */
    private fun resetListenerIfNeeded() {
        if (activeListener !== sessionListener) {
            val delayedController = activeListener as? DelayedStatusChangedController
            val isRebuffering = delayedController?.hasPendingRebuffering() ?: false
            if (activeAdBreaks.isNotEmpty() || isRebuffering) {
                return
            }
            CvLogger.debug(logTag) {
                "Reset playerEventListener to sessionListener because not in ad break"
            }
            setSessionListener(sessionListener)
        }
    }

    /**
     * Runs the reset for live types only.
     */
    private fun onPlaybackTypeChanged(assetType: PlaybackType) {
        if (!!PlaybackType.isLive(assetType)) {
            resetListenerIfNeeded()
        }
    }

    private fun getMetadataAddon(): AssetMetadata? = metadata.assetMetadata

    /**
     * Clears the audio language lists and the quality cap, and resumes at getRetryPosition.
     * Retryable errors also limit the format to HD and the colour space to SDR. The current audio
     * language is then put first, so de with a configured en gives de, en. A non-forced subtitle's
     * language is put ahead of the configured subtitle languages, and that list is stored in
     * preferredAudioLanguages.
     */
    private fun buildRetrySessionData(
        error: PlayerException,
        positionBeforeRetry: Long,
        isInAdBreak: Boolean,
        seekTo: Pair<Long, Boolean>?
    ): PlayerConfiguration {
        val retryPosition = getRetryPosition(positionBeforeRetry, isInAdBreak, seekTo)
        val isAuthFailure = isAuthError(error)
        val isRetryable = errorPredicate.isRetryable(error)
        var updated = dataSource.copy(
            audioLanguages = null,
            preferredAudioLanguages = null,
            playbackPosition = retryPosition,
            maxVideoFormat = if (isRetryable) {
                VideoFormat.HD_FORMAT
            } else {
                dataSource.maxVideoFormat
            },
            supportedColorSpaces = if (isRetryable) {
                listOf(PlaybackConfig.VideoColorSpace.SDR)
            } else {
                dataSource.supportedColorSpaces
            },
            videoQualityCap = VideoQualityCap.UnlimitedCap,
            // This version's options carry no retrySession flag: an auth failure is only logged.
        ).also { if (isAuthFailure) CvLogger.debug(logTag) { "Retrying after an auth failure" } }
        currentAsset?.language?.let { lang ->
            val audioLangs = buildList {
                add(lang)
                dataSource.audioLanguages?.let { addAll(it) }
            }
            updated = updated.copy(audioLanguages = audioLangs)
        }
        currentMedia?.takeIf { !it.forced }?.let { sub ->
            val subLangs = buildList {
                add(sub.language)
                dataSource.getSubtitleLanguages()?.let { addAll(it) }
            }
            updated = updated.copy(preferredAudioLanguages = subLangs)
        }
        return updated
    }

    /**
     * Only VOD, full event replay and download items report bookmarks to add-ons.
     */
    private fun notifyBookmarkSet(bookmark: Long?) {
        when (sessionData.playbackType) {
            PlaybackType.VOD, PlaybackType.FullEventReplay, PlaybackType.Download ->
                addonManager.onBookmarkSet(bookmark)
            else -> {}
        }
    }

    private fun getBookmarkService(): BookmarkService = bookmarkRepository

    /**
     * Add-ons get both times. Listeners and the machine's bookmark use the time including ads for
     * live playback, and the main-content time otherwise. Clearing bookmark and playbackEndMs
     * makes isSeekTargetBehind false until they are set again.
     */
    private fun updateCurrentTime(currentTimeInMillis: Long, currentTimeWithoutSSAinMillis: Long) {
        addonManager.playbackCurrentTimeChanged(currentTimeInMillis, currentTimeWithoutSSAinMillis)
        val mediaTime = if (isLivePlayback() || isLive) {
            currentTimeInMillis
        } else {
            currentTimeWithoutSSAinMillis
        }

        dispatcher.runWithThreadCheck {
            activeListener?.onTimeUpdated(mediaTime)
        }
        bookmark = null
        playbackEndMs = null
        getPlaybackStateMachine().bookmark = mediaTime
    }

    private fun getCvcue(): BufferingTimer? = bufferingTimer

    /**
     * Live playback keeps the main-content window, and other playback keeps the full one. The
     * listener and the seekable range sent to add-ons use the main-content window, while the
     * duration comes from the window that was kept.
     */
    private fun updateSeekableRange(
        seekableTimeRange: TimeWindow,
        seekableRange: TimeWindow
    ) {
        val rangeToUse = if (isLive) seekableRange else seekableTimeRange
        mediaPlaybackState = rangeToUse

        dispatcher.runWithThreadCheck {
            activeListener?.onSeekableTimeRangeChanged(seekableRange)
        }
        addonManager.playbackDurationChanged(rangeToUse.getDurationMs())
        addonManager.playbackSeekableRangeChanged(
            LongRange(seekableRange.start, seekableRange.end)
        )
    }

    private fun getCdnCapInstructions(): CdnCapInstructionsService = cdnCapInstructions

    /**
     * sessionData must be a ContentPlaybackRequest, or the cast throws. The PIN is dropped, the
     * state is reset, and the session is reloaded on scope with the retry count, the playback
     * trigger and the current CDN.
     */
    private fun onOverridePin() {
        val request = sessionData as ContentPlaybackRequest
        sessionData = request.copy(
            pin = null
        )
        getPlaybackStateMachine().state.reset()
        scope.launch {
            adBreakTracker.loadSovPlaybackSession(
                sessionItem = sessionData,
                addonManagerDelegate = this@SessionControllerImpl,
                ovpRequestParams = CdnPenaltyState(
                    getPlaybackStateMachine().retryCount,
                    getPlayerSettings(),
                    currentCdn
                ),
            )
        }
    }

    private fun getCallbackProvider(): () -> Unit = lazyCallbackProvider

    private fun stopPlayback() {
        stop()
    }

    private fun getBitrateEstimator(): TimeRange = bitrateEstimator


    // From version 8.
    private var hasPendingAdBreaks: Boolean = false

    /**
     * Set once the first manifest ad data has been forwarded.
     */
    private var manifestAdsDataHandled: Boolean = false

    // Version 8's listener, session, cue trigger controller and state machine are version 1's.
    private var eventListener: SessionEventListener?
        get() = activeListener
        set(value) {
            activeListener = value
        }

    private val session: SessionController3
        get() = dataCoordinator

    private val listeners: MutableList<AdEventListener>
        get() = adInsertionListeners

    private val trackedAdBreaks: MutableList<TrackedAdBreak> = mutableListOf()

    private val cvCueTriggerController: CvCueTriggerController
        get() = cvCueRepository

    private val playbackStateMachine: StateMachine
        get() = sessionEvents

    // No configuration in the tree turns the unwatched ad break prompt on.
    private val unwatchedAdBreakPromptEnabled: Boolean = false

    /**
     * Follows the same path as onOverridePin, but carries the entered PIN and override flag and is
     * marked as not a prefetch session.
     */
    private fun onPinSet(pin: String, isPinOverride: Boolean) {
        sessionData = (sessionData as ContentPlaybackRequest).copy(pin = pin, isPinOverride = isPinOverride)
        playbackStateMachine.state.reset()
        scope.launch {
            session.loadSovPlaybackSession(
                sessionItem = sessionData,
                addonManagerDelegate = this@SessionControllerImpl,
                ovpRequestParams = CdnPenaltyState(playbackStateMachine.retryCount, getPlayerSettings(), currentCdn),
                isPrefetchSession = false,
            )
        }
    }

    private fun getPlayerDuration(): Long {
        return getOrCreatePlayer().getPosition()
    }

    /**
     * Handed to startPlayback, so warnings from the prepared session reach the listener on the
     * dispatcher.
     */
    private fun notifyPlayerWarning(error: ServiceException) {
        dispatcher.runWithThreadCheck {
            eventListener?.onWarning(error)
        }
    }

    /**
     * The player state checks run in order: being inside an ad break wins, then a break within
     * AD_BREAK_PROXIMITY_MS ahead, then one behind, and otherwise main content. A null position is
     * passed on as is. The VSF flag is set when the machine is paused or not ready.
     */
    private fun buildError(
        originalErrorCode: String,
        errorLastKnownPosition: Long? = null,
    ):
        String {
        val builder = ErrorCodeBuilder(originalErrorCode)

        // Set player state
        builder.withPlayerState(
            when {
                inAdBreak -> AdBreakType.Advert
                adBreaks.hasAdBreakAhead(
                    errorLastKnownPosition,
                    AD_BREAK_PROXIMITY_MS,
                ) -> AdBreakType.PreAdBreak

                adBreaks.hasAdBreakBehind(
                    errorLastKnownPosition,
                    AD_BREAK_PROXIMITY_MS,
                ) -> AdBreakType.PostAdBreak

                else -> AdBreakType.MainContent
            },
        )

        // Set FSM
        builder.withFsmState(playbackStateMachine.state)

        // Set state
        builder.withState(playbackStateMachine.provider)

        // Set VSF flag
        builder.withVsf(
            playbackStateMachine.let {
                it.isPaused || !it.isReady
            },
        )

        return builder.build()
    }

    // Offers the first unwatched ad break to the listener, unless an ad break is already playing.
    private fun promptForUnwatchedAdBreak() {
        if (unwatchedAdBreakPromptEnabled && !inAdBreak) {
            val unwatchedAdBreak = trackedAdBreaks.firstOrNull { it.watchedState == WatchedState.Unwatched }
            if (unwatchedAdBreak != null) {
                dispatcher.runWithThreadCheck {
                    eventListener?.onUnwatchedAdBreak(
                        UnwatchedAdBreakPrompt(
                            { playUnwatchedAdBreak(unwatchedAdBreak) },
                            if (unwatchedAdBreak.ads.isNotEmpty()) {
                                { skipUnwatchedAdBreak(unwatchedAdBreak) }
                            } else {
                                null
                            },
                            { dismissUnwatchedAdBreak(unwatchedAdBreak) },
                        ),
                    )
                }
            }
        }
    }

    // Version 8's handleError (from SessionControllerImpl.8.kt, the only member that file held
    // beyond this section); fatal errors take version 6's path (handleError2).
    private fun handleError(error: PlayerException) {
        // The code is rebuilt with the current context on both paths. Fatal errors fail through
        // handleError2; others go to the machine as a player error and as an event.
        val filteredError = error.copyErrorWithFatal()
        if (error.isFatal) {
            handleError2(filteredError)
        } else {
            reportSessionError(filteredError)
        }

    }

    private fun retryLimitFor(type: PlaybackType): () -> Int = { maxRetries(type) }

    // Every playback type retries as often as the session's options allow.
    private fun maxRetries(type: PlaybackType): Int = dataSource.retryCount

    private fun reportSessionError(error: PlayerException) {
        playbackStateMachine.onPlayerError(error)
        playbackStateMachine.dispatchPlayerEvent(error)
    }

    /**
     * A machine that is ready and paused marks the reopen as a VPF retry. Otherwise a content
     * request's journey context is used, and other kinds of item give null.
     */
    private val playbackMode: PlaybackTrigger?
        get() {
            return if (playbackStateMachine.isReady && playbackStateMachine.isPaused) {
                PlaybackTrigger.VPF_RETRY
            } else {
                (sessionData as? ContentPlaybackRequest)?.journeyContext
            }
        }

    /**
     * Order matters: the position is read before the engine is released, and the engine is then
     * nulled so that getOrCreatePlayer builds a new one configured with the rebuilt options. The
     * break window from the old engine is kept for getRetryPosition.
     */
    private fun retrySession(error: PlayerException) {
        dispatcher.runWithThreadCheck {
            // getDuration returns the engine's current position here.
            val position = getDuration()
            playbackStateMachine.bookmark = position
            val ended = inAdBreak
            val window = (playerEngine as? AdPlaybackListener)?.playbackRange

            val finalError = error.copyErrorWithFatal(false)
            addonManager.sessionWillRetry(finalError.toCommonError())

            playerEngine?.release()
            playerEngine = null

            playbackStateMachine.state.retry()

            eventListener?.onPlayoutEnded()

            lastPlaybackPosition = position
            // This value feeds the rate limit in shouldRetryPlayback.
            lastRetryTime = liveTimeSourceLazy.value.startMs

            // The prepared session is closed and handed the item again before the new options are
            // set on it.
            session.close()

            sessionProgress.setSessionItem(sessionData)

            val sessionData = buildRetrySessionData(error, position, ended, window)
            dataSource = sessionData

            (getOrCreatePlayer() as? AdPlaybackListener)?.applyOptions(sessionData)

            sessionProgress.updateSessionOptions(sessionData)
            session.setSessionOptions(sessionData)

            resumePosition = null
            triggerManager.clear()

            // The reload itself runs later, on scope.
            scope.launch {
                RetrySessionAction(this@SessionControllerImpl).run()
            }
        }
    }

    /**
     * Breaks that are not wholly unwatched get a start and an end on the add-on manager so they
     * are closed out. The list is then emptied and the listener told.
     */
    override fun clearPendingAdBreaks() {
        CvLogger.debug(logTag) { "Clearing pending ad breaks" }
        pendingAdBreaks.filter { !it.allAdsUnwatched() }.forEach { adBreak ->
            CvLogger.debug(logTag) { "Ending pending ad break $adBreak" }
            addonManager.onAdBreakStarted(adBreak)
            addonManager.onAdBreakEnded(adBreak)
        }
        hasPendingAdBreaks = false
        pendingAdBreaks = emptyList()
        dispatcher.runWithThreadCheck {
            eventListener?.onPendingAdBreaksCleared()
        }
    }

    /**
     * Forcing software decoding caps the height at 720 with no width limit and sets the DRM cap
     * for the Software level. Turning it off lifts the height cap and picks the DRM cap from the
     * device's level.
     */
    override fun forceSoftwareDecoding(state: Boolean) {
        applyQualityCap(
            if (state) QualityCap.ResolutionCap(null, 720) else null,
            InternalQualityCapType.ForcedSoftwareDecoding,
        )
        selectDecoderCap(state)
    }

    override fun onFrameRateChanged(frameRate: Float) {
        addonManager.frameRateChanged(frameRate)
        dispatcher.runWithThreadCheck {
            eventListener?.frameRateChanged(frameRate)
        }
    }

    override fun getLogEntries(): List<TimedGroup> = logger.groups

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        endAdBreak(adBreak)
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        endAd(adData, adBreak)
    }

    override fun onAdBreak(adBreakDataHolder: AdBreaks, adBreakSource: ManifestSource) {
        handleAdBreakData(adBreakDataHolder, adBreakSource)
    }

    override fun onAdPositionUpdate(adPosition: Long, adBreakPosition: Long, adData: AdData, adBreak: AdBreakData) {
        reportAdPosition(adPosition, adBreakPosition, adData, adBreak)
    }

    override fun onPlaybackProgress(currentTimeInMillis: Long, currentTimeWithoutSSAinMillis: Long) {
        updateCurrentTime(currentTimeInMillis, currentTimeWithoutSSAinMillis)
    }

    override fun getSessionLogMetadata(): String? = logger.label

    /**
     * The machine's bookmark takes the seek's start position.
     */
    override fun seekStarted(position: Long, seekPositionInMilliseconds: Long) {
        playbackStateMachine.bookmark = position
        dispatcher.runWithThreadCheck {
            eventListener?.onSeek(position)
        }
    }

    /**
     * Removes by equality, so every equal listener is removed.
     */
    override fun removeListener(listener: AdEventListener) {
        synchronized(adInsertionListeners) {
            listeners.removeAll { it == listener }
        }
    }

    // Manifest ad data is forwarded to the addons only once per session.
    override fun onVideoRenditionsChanged(adData: List<PeriodEvent>) {
        // The flag is set before mapping, so even an empty list uses up the single delivery.
        if (manifestAdsDataHandled) {
            return
        }
        manifestAdsDataHandled = true
        val manager = addonManager
        // Each event is copied field by field into ads3.PeriodEvent.
        manager.handleManifestAdsData(adData.map { ads3.PeriodEvent(it.periodId, it.periodStartTimeMs, it.eventDurationMs, it.eventData) })
    }

    override fun onVolumeChanged(volume: Float) {
        addonManager.nativePlayerVolumeDidChange(volume)
    }

    // From version 9.
    private lateinit var dataSource2: SessionMetadata

    private lateinit var bookmarkLazy: Lazy<BookmarkService>

    override fun setCueListener(cvCueListener: CvCueListener) {
        cueController.setCueListener(cvCueListener)
    }

    /**
     * Synchronized so that overlapping player callbacks apply state changes one at a time. Changes
     * are ignored while isAdBreakActive. Active states keep the screen on, and each state maps to
     * one call on the machine's current state.
     */
    @Synchronized
    override fun onStateChanged(state: PlaybackState) {
        if (isAdBreakActive) {
            return
        }

        val isActive = state.isActiveState()

        setKeepScreenOn(isActive)

        val fsm = getPlaybackStateMachine().state

        when (state) {
            PlaybackState.LOADING -> fsm.release()

            PlaybackState.PLAYING -> fsm.resume()

            PlaybackState.PAUSED -> fsm.prepare()

            PlaybackState.REBUFFERING -> fsm.seek()

            PlaybackState.FINISHED -> fsm.reset()

            PlaybackState.STOPPED -> fsm.respond()

            PlaybackState.SEEKING -> fsm.halt()

            else -> {}
        }
    }

    /**
     * For seekable types, the target is the date's offset from the stream start. Example: a start
     * of 1000000 and a date of 1060000 seek exactly to 60000. Nothing happens when the start is
     * unknown or the date lies outside the seekable window.
     */
    override fun setReferenceDate(date: Date) {
        if (sessionData.playbackType != PlaybackType.Linear) {
            val start = mediaPlaybackState.streamStartTimeMs

            //this is seekable stream, if we have start time set for it, it will be the reference start time
            start.takeIf { isInSeekRange(mediaPlaybackState, date) }?.let { newStart ->
                seekTo(date.time - newStart, exact = true)
            }
        } else {
            CvLogger.warn(logTag) {
                buildString {
                    append("Reference date is only supported by seekable streams. ")
                    append("This stream is of type: ")
                    append(sessionData.playbackType)
                    append(", ignoring ")
                    append(date)
                }
            }
        }
    }

    /**
     * A new ObstructionSet is made on each call and set on the engine through the dispatcher; with
     * no engine, it is returned without being attached.
     */
    override fun getAdsSession(): ObstructionSet {
        CvLogger.log(logTag) { "Returning AdsSession" }
        val adsSession = ObstructionSet()
        dispatcher.runWithThreadCheck { playerEngine?.advertisingViews = adsSession }
        return adsSession
    }

    /**
     * The subscription to prefetch events is started before the load is launched, and both run on
     * scope.
     */
    fun startSession() {
        CvLogger.log(logTag) { "User initiated playback sessionController." }
        // A session that can prefetch does not derive ad info from the manifest.
        if (adBreakTracker.canPrefetch(sessionData) && dataSource.deriveAdInfoFromManifest)
            dataSource = dataSource.copy(deriveAdInfoFromManifest = false)

        getPlaybackStateMachine().start()

        listenForPrecursorResponses()

        scope.launch {
            sessionRepository.loadSovPlaybackSession(
                sessionData,
                this@SessionControllerImpl,
                CdnPenaltyState(
                    pinAttempts = getFsm().retryCount,
                    journeyContext = getPlayerSettings(),
                    penalizedCdnName = currentCdn,
                ),
            )
        }

        CvLogger.log(logTag) { "Playback session start requested." }
    }

    override fun onTimerStarted(timeoutMs: Long, timerId: String) {
        CvLogger.log(logTag) { "[$timerId] Start. Timeout: ${timeoutMs}ms" }
    }

    override fun addListener(listener: AdEventListener) {
        synchronized(adInsertionListeners) {
            adInsertionListeners.add(listener)
        }
    }

    override fun setTrackCapabilities(cap: VideoQualityCap) {
        applyQualityCap(QualityCap.fromPublicCap(cap), InternalQualityCapType.User)
    }

    override fun setUiMode(uiMode: PlayerWindowMode) {
        CvLogger.log(logTag) { "[UI] Mode: $uiMode" }
    }

    override fun onWarning(warning: PlayerWarningException) {
        addonManager.nativePlayerDidWarning(warning.toCommonWarning())
    }

    /**
     * The cap service's URL moves only when the new CDN is among the playout's endpoints.
     */
    override fun onFailover(currentCdn: String, failoverCdn: String, playerError: PlayerException) {
        addonManager.onCdnSwitched(currentCdn, failoverCdn, playerError.toCommonError())
        // The failover CDN becomes the current one (and the one the cap instructions prefer),
        // while the listener receives the CDN that failed.
        this.currentCdn = failoverCdn
        dispatcher.runWithThreadCheck { activeListener?.onCdnChanged(currentCdn) }
        adBreakItems.firstOrNull { it.name == failoverCdn }?.let { getCdnCapInstructions().setCdnUrl(it.url) }
    }

    override fun onAdBreakEnded2(adBreak: AdBreakData) {
        startAdBreak(adBreak)
    }

    /**
     * External display detection raises an unavailable error, and any other stop reason throws
     * NotImplementedError. A null maximum bitrate lifts the external display cap.
     */
    override fun performAddonAction(addonManagerAction: AddonSessionState) {
        CvLogger.log(logTag) { "Attempting to perform addon action" }

        when (addonManagerAction) {
            is AddonSessionState.StopReason -> {
                when (addonManagerAction.reason) {
                    ScreenCaptureEvent.ExternalDisplayDetected -> reportUnavailable()
                    else -> throw NotImplementedError()
                }
            }

            is AddonSessionState.MaxBitrate ->
                applyQualityCap(
                    addonManagerAction.maximumBitrateBps?.toInt()?.let { QualityCap.BitrateCap(it) },
                    InternalQualityCapType.ExternalDisplayDetection,
                )

            else -> CvLogger.error(logTag) { "Unsupported addon action: $addonManagerAction" }
        }
    }

    /**
     * For live types, it compares the distance from the seekable end to the current position with
     * the options' getDuration(). Example: an end of 3600000 and a position of 3590000 give 10000,
     * which is true when getDuration() returns 10000 or more. Other types give false.
     */
    override fun isPlaying(): Boolean = when (sessionData.playbackType) {
        PlaybackType.SingleLiveEvent ->
            (mediaPlaybackState.end - getDuration()) <= dataSource.getDuration()

        PlaybackType.Linear -> {
            (mediaPlaybackState.end - getDuration()) <= dataSource.getDuration()
        }

        else -> false
    }

    /**
     * Hands the seek to the dispatcher as an AdBreakSeekAction.
     */
    @VisibleForTesting
    fun applyAdBreaks(positionInMilliseconds: Long, exact: Boolean, adBreaks: List<AdBreakData>) {
        dispatcher.runWithThreadCheck(
            something = AdBreakSeekAction(
                adBreaks = adBreaks,
                seekPosition = positionInMilliseconds,
                scope = this@SessionControllerImpl,
                forceAdBreakSeek = exact,
            )
        )
    }

    /**
     * The current position becomes the seek start. The add-on manager picks which pending breaks
     * must play between the start and the target, the caller hears that list, add-ons are told of
     * the seek, and the engine gets the queue.
     */
    override fun seekTo(position: Long, exact: Boolean, completionBlock: ((List<AdBreakData>) -> Unit)?) {
        dispatcher.runWithThreadCheck {
            // Remember where the seek starts and where it goes
            getPlaybackStateMachine().bookmark = getDuration()
            resumePosition = position

            val newAdBreaks = addonManager.getEnforcedBreaksForSeeking(
                seekStartMs = checkNotNull(getPlaybackStateMachine().bookmark),
                seekEndMs = position,
                adBreaks = pendingAdBreaks,
            )
            // Report the ad breaks this seek has to play
            completionBlock?.invoke(newAdBreaks)
            CvLogger.log(getLogTag()) { "Seeking to ${position}ms, enforced ad breaks: $newAdBreaks" }
            addonManager.nativePlayerWillSeek(position)
            applyAdBreaks(position, exact, newAdBreaks)
        }
    }

    override fun onLoadDuration(duration: Long) {
        dispatcher.runWithThreadCheck(true) { activeListener?.onLoaded(duration) }
    }

    /**
     * A null reason means the timer's target was met.
     */
    override fun onTimerFailed(reason: Throwable?, bufferingDurationMs: Long, timerId: String) {
        CvLogger.log(logTag) {
            "$timerId Duration: ${bufferingDurationMs}ms ${reason?.let {
                "Time not achieved. Cause: ${it.message}"
            } ?: "Time achieved."}"
        }
    }

    override fun onDroppedFrames(count: Int) {
        addonManager.onDroppedFrames(count)
        dispatcher.runWithThreadCheck { activeListener?.onFramesDropped(count) }
    }

    /**
     * A retry wins over skipping, and skipping wins over failure. A retryable error goes to
     * retrySession, an ignorable one closes the state, and the rest fail through handleError2.
     */
    override fun onError(error: PlayerException) {
        if (shouldRetryError(error)) retrySession(error)
        else if (shouldSkipError(error)) getPlaybackStateMachine().state.close()
        else handleError2(error)
    }

    /**
     * The coroutine checks for cancellation before and after fetching, and the callback runs on
     * the main dispatcher only if the job is still active.
     */
    override fun captureFrame(position: Long, completionBlock: (Bitmap?) -> Unit) {
        (scope + sessionScope).launch {
            ensureActive()

            val frameBitmap = getOrCreatePlayer().getThumbnail(position)

            ensureActive()

            withContext(Dispatchers.Main) {
                completionBlock(frameBitmap)
            }
        }
    }

    /**
     * Sets autoPlay to false, so later opens start paused.
     */
    override fun pause() {
        dispatcher.runWithThreadCheck {
            getFsm().resetPlayback()
            autoPlay = false
            getOrCreatePlayer().prepare()
        }
    }

    /**
     * Detaches the listener from this field, the machine and the prepared session's registry;
     * activeListener keeps its value.
     */
    override fun stop2() {
        sessionListener = null
        setSessionListener(null)
    }

    /**
     * The volume is also recorded in the preferences.
     */
    override fun setVolume(leftVolume: Float) {
        dispatcher.runWithThreadCheck { getOrCreatePlayer().setVolume(leftVolume) }
        defaultOptions.setSelectedVolume(leftVolume)
    }

    // From version 10.
    private var isTimeShifted = false
    private val playbackListener: SessionEventListener?
        get() = activeListener
    private val tag: String
        get() = logTag

    // True when seekTo lies within 10 seconds of the start of any ad break.
    @VisibleForTesting
    fun isSeekWithinAdBreak(seekTo: Long) = adBreaks.any { adBreak ->
        val startTime = adBreak.startTime - 10_000L
        val endTime = adBreak.startTime + 10_000L

        // Example: a break at 300000 gives 290000..310000, so 305000 is within it and 320000 is
        // not; both ends are included.
        seekTo in startTime..endTime
    }

    override fun fastForward(
        amountInMilliseconds: Long,
        exact: Boolean,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)?
    ) {
        performRelativeSeek(amountInMilliseconds, exact, onEnforcedAds)
    }

    override fun rewind(
        amountInMilliseconds: Long,
        exact: Boolean,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)?
    ) {
        // The negated amount makes performRelativeSeek move back.
        performRelativeSeek(-amountInMilliseconds, exact, onEnforcedAds)
    }

    /**
     * Non-fatal errors reach only the listener; the state machine is not told.
     */
    override fun onError(error: Throwable) {
        dispatcher.runWithThreadCheck(true) {
            activeListener?.onNonFatalError(error)
        }
    }

    override fun addCue(cvCue: CvCue) =
        cueController.addCue(cvCue)

    /**
     * The engine is muted only when it is a PlayerEngineItem; the preference is recorded either
     * way.
     */
    override fun setMuted(muted: Boolean) {
        dispatcher.runWithThreadCheck { (getOrCreatePlayer() as? PlayerEngineItem)?.setMuted(muted) }
        defaultOptions.setMuted(muted)
        dataSource.setPlaying(muted)
    }

    override fun selectAudioTrack(trackIndex: Int) {
        dispatcher.runWithThreadCheck { getOrCreatePlayer().selectAudioTrack(trackIndex) }
        addonManager.nativePlayerWillSetAudioTrack()
        defaultOptions.setAudioTrack(trackIndex)
    }

    /**
     * Fails when called off the main thread; creates the engine if none exists.
     */
    @MainThread
    override fun getVolume(): Float {
        ensureMainThread()
        return getOrCreatePlayer().volume
    }

    @MainThread
    override fun getResolution(): Pair<Int, Int> {
        ensureMainThread()
        return getOrCreatePlayer().videoResolution
    }

    override fun onEventData(event: ProgrammeEvent, flag: Boolean) {
        dispatcher.runWithThreadCheck {
            activeListener?.onEventData(com.sky.core.player.sdk.data.ProgrammeEvent(event, flag))
        }
    }

    /**
     * Each state is handled on the main dispatcher until scope is cancelled. Every call starts
     * another collector, and both startSession and registerSessionCoordinator call it.
     */
    fun listenForPrecursorResponses() {
        scope.launch {
            adBreakTracker.prefetchEvents().collect(PrecursorResponseFlowCollector(this@SessionControllerImpl))
        }
    }

    /**
     * True while the machine's state is an AbstractState; onStateChanged then ignores engine state
     * changes.
     */
    val isAdBreakActive get() = playbackStateMachine.state is AbstractState

    override fun onAdBreakRequestError(adBreakRequestError: StatusException) {
        CvLogger.debug(tag) {
            "Ad Break Request Error received $adBreakRequestError"
        }
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        reportAdStarted(adData, adBreak)
    }

    override fun onAdCompleted(adData: AdData, adBreak: AdBreakData) {
        endAd(adData, adBreak)
    }

    override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
        reportAdError(error, adData, adBreak)
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        startAdBreak(adBreak)
    }

    override fun onVideoAdsConfiguration(videoAdsConfigurationResponse: VideoAdsConfigurationResponse) {
        CvLogger.debug(tag) {
            "Adobe Configuration received"
        }
    }

    override fun onAdInsertionException(exception: AdException) {
        forEachListener { it.onAdInsertionException(exception) }
    }

    override fun onBitrateChanged(bitrate: Int) {
        addonManager.bitrateChanged(bitrate)
        dispatcher.runWithThreadCheck { activeListener?.onBitrateChanged(bitrate) }
    }

    override fun onAverageBitrateChanged(averageBitrate: Int) {
        dispatcher.runWithThreadCheck {
            activeListener?.onTargetBitrateChanged(averageBitrate)
        }
    }

    override fun onSeekableRangeChanged(seekableTimeRange: TimeWindow, mainContentSeekableTimeRange: TimeWindow) {
        // Lets a wrapper listener go before the new window is published.
        resetListenerIfNeeded()
        updateSeekableRange(
            seekableTimeRange,
            mainContentSeekableTimeRange
        )
    }

    /**
     * prepare, play, reset and close2 pass ad controls to the engine on the dispatcher; play also
     * clears the stored selection.
     */
    override fun prepare() {
        dispatcher.runWithThreadCheck { getOrCreatePlayer().onPauseAds() }
    }

    override fun play() {
        dispatcher.runWithThreadCheck { getOrCreatePlayer().onAdsReset() }
        defaultOptions.setSelection(null)
    }

    override fun reset() {
        dispatcher.runWithThreadCheck { getOrCreatePlayer().onStartAds() }
    }

    /**
     * Ignored in ResumingState. Otherwise it ends one wait opened by enterBackground, and does
     * nothing when none is open.
     */
    override fun skipAd() {
        if (playbackStateMachine.state is ResumingState) {
            CvLogger.warn(tag) { "Ad seek flag is set. Ignoring skip ad request." }
        } else if (userInputWaitCount > 0) {
            addonManager.userInputWaitEnded()
            userInputWaitCount -= 1
        }
    }

    override fun close2() {
        dispatcher.runWithThreadCheck { getOrCreatePlayer().onStopAds() }
    }

    override fun liveEdgeDeltaUpdated(timeShifted: Long) {
        addonManager.liveEdgeDeltaUpdated(timeShifted)

        dispatcher.runWithThreadCheck { activeListener?.onTimeShifted(timeShifted) }
    }

    //
    // BufferingTimer callbacks:
    //
    override fun onPlaybackResumed() {
        dispatcher.runWithThreadCheck {
            activeListener?.onResumed()
        }
    }

    /**
     * Called directly, not through the dispatcher, so it runs on the timer's thread.
     */
    override fun onPlaybackPaused() {
        playbackListener?.onBuffering()
    }

    override fun onPlaybackSpeedChanged(sharedSessionTime: Long, adjustedSpeedMultiplier: Float) {
        dispatcher.runWithThreadCheck(true) {
            playbackListener?.onPlaybackSpeedChanged(sharedSessionTime, adjustedSpeedMultiplier)
        }
    }

    // From version 11.
    // Version 11's configurations and metadata are version 1's.
    private val jsonConfig: PlayerConfiguration2
        get() = dataStore
    private val configuration: PlayerConfiguration
        get() = dataSource
    private lateinit var allAdBreaks: List<AdBreakData>
    private val sessionInfoStore: SessionMetadata
        get() = metadata

    private var inAdBreak2: Boolean = false

    // Version 11's session progress is the prepared session's content manager.
    private val sessionProgress: SessionController4
        get() = dataCoordinator.playbackState

    override fun onPositionDiscontinuity(reason: String?) {
        addonManager.onPositionDiscontinuity(reason)
    }

    /**
     * Both the full and the pending break lists are emptied, the add-on manager is told, playback
     * resumes, and listeners hear of the release last.
     */
    override fun onSSAISessionReleased() {
        CvLogger.debug(logTag) { "SSAI Session Released." }

        inAdBreak2 = true
        adBreaks = emptyList()
        pendingAdBreaks = adBreaks

        addonManager.onSSAISessionReleased()
        getOrCreatePlayer().play()

        dispatcher.runWithThreadCheck {
            forEachAddon { it.onSSAISessionReleased() }
        }
    }

    /**
     * The HTTP status becomes the base error code, which is rebuilt with the current context, and
     * the state then fails.
     */
    override fun onHttpError(httpErrorStatus: Int) {
        val errorCode = httpErrorStatus.toString()
        val exception = buildError(errorCode)
        getPlaybackStateMachine().state.fail(HttpError(httpErrorStatus, exception))
    }

    override fun onSessionInfo(info: TrackSelectionState) {
        addonManager.onAdaptiveTrackSelectionInfoChanged(info.toModel())
    }

    /**
     * Stores the format for the codec checks, drains prefetch log events when the session can
     * prefetch, and keeps the endpoints and the prefetch result; the playout then opens on scope.
     * When the machine is paused after the open, live streams seek to the live edge, and add-ons
     * get sessionDidRetry with VSF when the machine is not ready, or VPF otherwise.
     */
    @MainThread
    fun onPlayoutResponse(response: PlayoutResponse) {
        val currentAdBreak = response.asset?.format
        this.currentAdBreak = currentAdBreak

        if (dataCoordinator.canPrefetch(sessionData)) {
            logger.drainEvents(dataCoordinator.pendingEvents)
        }

        adBreakItems = response.asset?.endpoints.orEmpty()
        val prefetchSegmentUrl = dataCoordinator.getPrefetchResult(sessionData)

        scope.launch {
            startPlayout(response, prefetchSegmentUrl)

            sessionProgress.startPlayback(
                sessionData,
                sessionInfoStore,
                this@SessionControllerImpl::getPlaybackPositionWindow,
                this@SessionControllerImpl::notifyPlayerWarning
            )
            if (getFsm().isPaused) {
                dispatcher.runWithThreadCheck {
                    seekToLiveEdge()
                }

                val streamType = if (!getFsm().isReady) {
                    VideoStreamType.VSF
                } else {
                    VideoStreamType.VPF
                }

                addonManager.sessionDidRetry(
                    response.toPlayoutContent(
                        sessionData.playbackType
                    ), metadata.assetMetadata,
                    streamType
                )
            }
        }
    }

    override fun shouldSkipWatchedAdBreaks(): Boolean {
        val playbackType = sessionData.playbackType.toCommonPlaybackType()

        return addonManager
            .shouldSkipWatchedAdBreaks(playbackType)
    }

    /**
     * The machine is marked as waiting for the user after the notifications are scheduled.
     */
    override fun onEndOfEventMarkerReceived(bookmarkPositionMs: Long) {
        dispatcher.runWithThreadCheck {
            addonManager.onEndOfEventMarkerReceived(bookmarkPositionMs)
            activeListener?.onEndOfEventMarkerReceived(bookmarkPositionMs)
        }
        getPlaybackStateMachine().isUserWaiting = true
    }

    override fun onTimedMetaData(playbackTags: PlaybackTags) {
        dispatcher.runWithThreadCheck {
            addonManager.onTimedMetaData(playbackTags)
            activeListener?.onTimedMetaData(playbackTags)
        }
    }

    /**
     * Each call opens one wait that skipAd later ends; no wait is opened once playback has ended.
     */
    override fun enterBackground() {
        if (getPlaybackStateMachine().state is ResumingState) {
            CvLogger.warn(logTag) { "Unable to log user input wait: playback had already ended before entering background." }
            return
        }

        addonManager.userInputWaitStarted()
        userInputWaitCount++
    }

    /**
     * No advertising overlay views are provided.
     */
    override fun provideAdvertisingOverlayViews(): List<ViewPurpose> {
        return listOf()
    }

    override fun setVerticalOffset(verticalOffset: Int) {
        dispatcher.runWithThreadCheck {
            getOrCreatePlayer().setSubtitleOffset(verticalOffset)
        }
    }

    override fun logPlayoutEvent(sessionId: String, eventName: String) {
        dispatcher.runWithThreadCheck {
            CvLogger.warn(logTag) { "Playback session=$sessionId, event=$eventName has reached VPF" }
        }
    }

    override fun onReportAdStarted(adData: AdData, adBreakData: AdBreakData) {
        dispatcher.runWithThreadCheck {
            addonManager.onAdStarted(adData, adBreakData)
        }
    }

    override fun onReportAdQuartileReached(
        quartileEvent: QuartileEvent,
        adData: AdData,
        breakData: AdBreakData,
    ) {
        dispatcher.runWithThreadCheck {
            (addonManager as? AdQuartileListener)?.onAdQuartileReached(quartileEvent, adData, breakData)
        }
    }

    override fun onReportAdBreakStarted(adBreakData: AdBreakData) {
        dispatcher.runWithThreadCheck {
            addonManager.onAdBreakStarted(adBreakData)
        }
    }

    override fun onMaxBitrateChanged(maxBitrate: Int) {
        dispatcher.runWithThreadCheck {
            activeListener?.onMaxBitrateChanged(maxBitrate)
        }
    }

    @MainThread
    override fun stop() {
        // Delegates to the state's respond, which is also what the STOPPED engine state triggers.
        getPlaybackStateMachine().state.respond()
    }

    /**
     * Sets autoPlay to true, so later opens start playing.
     */
    override fun resume() {
        dispatcher.runWithThreadCheck {
            autoPlay = true
            getOrCreatePlayer().resume()
        }
    }

    override fun onDeviceHealth(metrics: PlayerMetrics) {
        addonManager.onDeviceHealthUpdate(metrics)

        dispatcher.runWithThreadCheck(true) {
            activeListener?.onDeviceHealthChanged(metrics)
        }
    }

    /**
     * Order matters. The session item goes back to the prepared session, the engine drops this
     * listener before it is released, the ad listeners and the track selector are cleared, and the
     * prepared session is closed and triggers dropped, all before scope is cancelled.
     */
    override fun shutdown() {
        sessionProgress.setSessionItem(sessionData)

        playerEngine?.removePlayerListener(this)
        playerEngine?.release()

        synchronized(adInsertionListeners) {
            adInsertionListeners.clear()
        }
        trackSelector.reset()

        dataCoordinator.close()
        triggerManager.clear()

        // After this, isDisposed is true and prefetch events are ignored.
        scope.coroutineContext.cancel()

        // The pause comes before the engine reference is cleared; once it is null,
        // playerEngine has nothing to pause.
        dispatcher.runWithThreadCheck {
            playerEngine?.pause()
            playerEngine = null

            videoPlayerView.getVideoContainer().removeAllViews()
            setKeepScreenOn(false)
        }

        // The buffering timer, if one was configured, and the CDN cap poll stop last.
        getCvcue()?.stop()
        getCdnCapInstructions().stopPoll()
    }

    override fun onTimerExpired(timeoutMs: Long, timerId: String) {
        // Integer division: 45500 ms is logged as 45s.
        CvLogger.error(logTag) { "TIMEOUT for $timerId after ${timeoutMs/1000}s" }

        // Players that handle errors themselves get the timeout, otherwise it is reported as a fatal error
        val errorListener = getOrCreatePlayer() as? ErrorListener
        val message = cl.i_2.a(40575)
        if (errorListener != null) {
            errorListener.onError(SimpleException(message))
        } else {
            onError(PlayerException(cl.i_2.a(40576), message, true))
        }
    }

    // From version 12.
    private val sessionJob: CompletableJob
        get() = sessionScope
    /**
     * Hidden tracks are dropped only for the listener; the selection reports and the label
     * fallback see all tracks. The track marked as playing becomes currentAsset.
     */
    @MainThread
    override fun onTracksChanged(
        audioTracks: List<AudioTrackMetaData>,
        subtitleTracks: List<SubtitleTrackInfo>
    ) {
        lazyCallbackProvider()
        val filteredSubtitleTracks = subtitleTracks.filter { !it.isHidden }
        this.sessionListener?.onTracksChanged(audioTracks.filter { !it.isHidden }, filteredSubtitleTracks)

        val previousAsset = currentAsset
        currentAsset = audioTracks.firstOrNull { it.isPlaying }
        val audioTrack = audioTracks.firstOrNull { it.isSelected }
        onAudioTrackSelected(audioTrack)
        val subTrack = subtitleTracks.firstOrNull { it.isSelected }
        onTextTrackSelected(subTrack)
        if (currentAsset == null) {
            // Fall back to a track matching the active track's label
            val selectedTrackLabel =
                previousAsset?.label
            // The matched track's id is passed to selectAudioTrack as the index.
            audioTracks.firstOrNull {
                selectedTrackLabel != null && it.label == selectedTrackLabel
            }?.let { selectAudioTrack(it.id) }
        }
        defaultOptions.onTracksLoaded(dispatcher, audioTracks, subtitleTracks, this)
    }

    /**
     * Picks the message by playback type; origin, when given, replaces the log tag.
     */
    override fun onPlaybackException(
        exception: Exception,
        playbackType: PlaybackType,
        origin: String?
    ) {
        val tc = when (playbackType) {
            PlaybackType.VOD,
            PlaybackType.FullEventReplay,
            PlaybackType.Clip,
            PlaybackType.Preview -> cl.i_2.a(40583)
            PlaybackType.Linear,
            PlaybackType.SingleLiveEvent -> cl.i_2.a(40584)
            PlaybackType.Download -> cl.i_2.a(40582)
        }
        CvLogger.error(origin ?: logTag, exception) { tc }
    }

    /**
     * Runs on scope plus sessionScope, so the add-on update does not block the caller.
     */
    override fun updateAssetMetadata(
        assetMetadata: AssetMetadata?
    ) {
        (scope + sessionScope).launch {
            addonManager.updateAssetMetadata(assetMetadata)
        }
    }

    override fun onFatalError(error: WrappedPlayerError) {
        stateMachine.state.onError(error)
    }

    override fun removeCue(cvCueId: String): Boolean = cueController.removeCue(cvCueId)

    /**
     * Returns the engine's current position, after calling the injected callback.
     */
    @MainThread
    override fun getDuration(): Long {
        lazyCallbackProvider()
        return getOrCreatePlayer().getPosition()
    }

    // The session's ads repository (the prepared session's ad manager) holds version 12's ad
    // insertion: it turns a SCTE-35 signal into ad breaks, collecting the non-linear ads it finds.
    override suspend fun getAdBreaksForScte35(
        scte35Signal: Pair<Long, String>,
        currentTimeInMillis: Long,
        fetchVACData: Boolean
    ): List<AdBreakData> = dataCoordinator.getSessionState().fetchVacAds(scte35Signal, fetchVACData, pendingEvents).orEmpty()

    override fun selectSubtitle(trackId: Int) {
        dispatcher.run {
            val engineItem = getOrCreatePlayer()
            engineItem.setSubtitleAppearance(dataSource.captionSettings)
            engineItem.selectSubtitleTrack(trackId)
        }
        // The engine must be a PlayerEngineItemImpl, or the cast throws. The matching track, or
        // null, goes to the preferences.
        val selectedTextTrack =
            (getOrCreatePlayer() as PlayerEngineItemImpl).subtitleTracks().firstOrNull { it.id == trackId }
        defaultOptions.onSubtitleTrackSelected(selectedTextTrack)
    }

    override fun onFullScreenChanged(isFullScreen: Boolean) {
        val fullScreenState = if (isFullScreen) ScreenMode.FULLSCREEN else ScreenMode.NORMAL
        addonManager.onScreenStateChanged(fullScreenState)
    }

    override fun disableSubtitles() {
        dispatcher.run {
            (getOrCreatePlayer() as? PlayerEngineItem)?.disableSubtitles()
        }
    }

    override fun onSeekMainContent(seekPositionMainContentInMilliseconds: Long) {
        dispatcher.run {
            activeListener?.onSeek(seekPositionMainContentInMilliseconds)
        }
        addonManager.nativePlayerDidSeek(seekPositionMainContentInMilliseconds)
    }

    /**
     * Goes through onError, so a timeout can lead to a retry.
     */
    override fun reportTimeout() {
        CvLogger.log(logTag) { "Session timed out" }
        onError(PlayerException(cl.i_2.a(40588), cl.i_2.a(40589)))
    }

    override fun onPlayoutError(code: String, message: String) {
        CvLogger.log(logTag) { "$code: $message" }
    }


    // Members the versions and the delegates call under other names, joined to the ones above.
    internal var currentCdn: String? = null
        private set

    internal val sessionRepository: SessionController3
        get() = dataCoordinator

    internal val sessionItem: SessionItem
        get() = sessionData

    // The playback trigger the session is (re)opened with.
    internal val playerSettings: PlaybackTrigger?
        get() = playbackMode

    private fun getPlayerSettings(): PlaybackTrigger? = playbackMode

    private val sessionOptions: PlayerConfiguration
        get() = dataSource

    // The DRM capabilities of this device; the add-ons' device context names its platform.
    private val capabilities: MediaDrmCapabilities
        get() = di.direct.instance()

    /**
     * Builds a new SessionContext and resolves through DI on every access, as capabilities above
     * does.
     */
    private val deviceInfo: AddonConfig
        get() = di.direct.instance<SessionContext, AddonConfig>(arg = SessionContext(metadata, addonManager))

    internal fun getClock(): TimeProvider = di.direct.instance()

    internal fun getKodein(): DI = di

    internal fun getActiveListener(): SessionEventListener? = activeListener

    // The ad event listeners, whose overlay views are the ad session's friendly obstructions.
    internal fun getPendingCues(): List<AdEventListener> = adListeners

    /**
     * No position is given, so only the ad break flag and the machine's state shape the code.
     */
    internal fun resolveErrorCode(errorCode: String): String = buildError(errorCode)

    private fun reportError(error: PlayerError) = PlayerErrorReporter(error, this).invoke()

    // The options the player opens with: the session's options from the given start position; the
    // ad breaks go to the player with them.
    private fun createSessionOptions(
        position: Long?,
        options: PlayerConfiguration,
        adBreaks: List<AdBreakData>,
    ): PlayerConfiguration {
        // As a side effect, an existing engine gets the given breaks. A null position keeps the
        // options' own position.
        playerEngine?.setAdBreaks(adBreaks)
        return options.copy(playbackPosition = position ?: options.playbackPosition)
    }

    // With scheduling disabled no break goes to the player; breaks whose ads are all watched stay
    // out unless asked for.
    private fun selectAdBreaks(
        schedulingDisabled: Boolean,
        adBreaks: List<AdBreakData>,
        includeWatched: Boolean,
    ): List<AdBreakData> = when {
        // Example: a break whose ads are Watched, Watched is left out, one with Watched, Unwatched
        // stays, and a break with no ads stays.
        schedulingDisabled -> emptyList()
        includeWatched -> adBreaks
        else -> adBreaks.filter { adBreak ->
            adBreak.ads.isEmpty() || adBreak.ads.any { it.status != AdWatchState.Watched }
        }
    }

    // The configured video quality cap, when it is one that depends on the DRM security level.
    private fun drmVideoQualityCaps(): List<VideoQualityCap.DrmVideoQualityCap> =
        listOfNotNull(dataSource.videoQualityCap as? VideoQualityCap.DrmVideoQualityCap)

    /**
     * True once shutdown has cancelled scope.
     */
    private fun isDisposed(): Boolean = !scope.coroutineContext.isActive

    // Auth failures are the ones the service answered 401 or 403.
    private fun isAuthError(error: PlayerException): Boolean =
        (error.cause as? ServiceException)?.httpErrorCode.let { it == 401 || it == 403 }

    /**
     * The error is converted once, and both retry checks see the converted error.
     */
    private fun shouldRetryError(error: PlayerException): Boolean =
        error.toCommonError().let { shouldRetryPlayback(it) || shouldRetryPrerollLive(it) }

    /**
     * Ignorable errors close the state without failing it.
     */
    private fun shouldSkipError(error: PlayerException): Boolean = errorPredicate.isIgnorable(error)

    // A retried live session starts again at the live edge, the end of the seekable range.
    private fun seekToLiveEdge() {
        if (isLive) {
            getOrCreatePlayer().seekTo(seekableRange.end, true)
        }
    }

    /**
     * Ends the machine's user-input wait and stops playback.
     */
    private fun onPinCancelled() {
        stateMachine.onUserInputWaitEnded()
        stop()
    }

    internal fun submitPin(pin: String, isPinOverride: Boolean) = onPinSet(pin, isPinOverride)

    internal fun cancelPin() = onPinCancelled()

    internal fun persistBookmark() = saveBookmark()

    internal fun getPlaybackPositionMs(): Int = getPlaybackPositionWindow()

    internal fun runBreakCheck() = promptForUnwatchedAdBreak()

    internal fun refreshAdState() = resetListenerIfNeeded()

    internal fun finishAdBreak() = onAdsFinished()

    // Back to where the machine's bookmark says playback was.
    internal fun seekToSavedPosition() {
        // Nothing happens when the bookmark is null.
        getFsm().bookmark?.let { getOrCreatePlayer().seekTo(it, true) }
    }

    private fun playUnwatchedAdBreak(adBreak: TrackedAdBreak) {
        // Goes through seekTo, so enforced breaks are worked out as for any other seek.
        seekTo(adBreak.adBreak.startTime, true, null)
    }

    private fun skipUnwatchedAdBreak(adBreak: TrackedAdBreak) {
        // The ads are marked watched in place, and the break is recorded as Skipped.
        adBreak.ads.forEach(MarkWatchedAction)
        adBreak.watchedState = WatchedState.Skipped
    }

    private fun dismissUnwatchedAdBreak(adBreak: TrackedAdBreak) {
        adBreak.watchedState = WatchedState.Dismissed
    }

    /**
     * The error code and sub code become the logged code and message.
     */
    private fun onPlaybackError(error: PlaybackError) = onPlaybackError(error.errorCode, error.subCode)

    override fun onPlaybackError(code: String, message: String) {
        CvLogger.error(logTag) { "$code: $message" }
    }

    // The ads are over: the ad break ends, and the delayed listener goes when nothing keeps it.
    override fun onAdsFinished() {
        inAdBreak = false
        resetListenerIfNeeded()
    }

    /**
     * Null for items that are not content requests.
     */
    override fun getAssetId(): String? = (sessionData as? ContentPlaybackRequest)?.contentId

    // From version 2.

    internal class PrefetchStringSupplier(private val state: PrefetchState) : () -> String {
        /**
         * Puts a decoded prefix in front of the state's text.
         */
        override operator fun invoke(): String {
            val stringBuilder = StringBuilder(StringDecoder.decode(40592));
            stringBuilder.append(state);
            return stringBuilder.toString();
        }
    }

    internal class PrecursorResponseFlowCollector(private val scope: SessionControllerImpl) : FlowCollector<PrefetchState> {
        // Handles each prefetch state on the runner's coroutine context
        override suspend fun emit(state: PrefetchState) {
            // emit suspends until the state has been handled on the main dispatcher, so states are
            // handled one at a time, in the order they are emitted.
            withContext(scope.threadScope.mainCoroutineDispatcher) {
                scope.handlePrefetchEvent(state)
            }
        }
    }

    /**
     * message and invoke read different decoded entries.
     */
    internal object DecodedMessageSupplier : () -> String {
        fun message(): String {
            return StringDecoder.decode(24086);
        }

        override operator fun invoke(): String {
            return StringDecoder.decode(24087);
        }
    }

    /**
     * Reports the group as started and then as shown, in that order.
     */
    internal class NonLinearAdShownAction(private val scope: SessionControllerImpl, private val creativeGroup: CreativeGroup) : () -> Unit {
        fun notifyNonLinearShown() {
            this.scope.addonManager.onNonLinearAdStarted(this.creativeGroup);
            this.scope.addonManager.onNonLinearAdShown(this.creativeGroup);
        }

        override operator fun invoke() {
            notifyNonLinearShown();
        }
    }

    internal class NonLinearAdEndedAction(private val scope: SessionControllerImpl, private val creativeGroup: CreativeGroup) : () -> Unit {
        fun notifyNonLinearEnded() {
            this.scope.addonManager.onNonLinearAdEnded(this.creativeGroup);
        }

        override operator fun invoke() {
            notifyNonLinearEnded();
        }
    }
    /**
     * Returns the value it was given, on every call.
     */
    internal class ConstantValueSupplier(private val value: Any) : () -> Any {
        override operator fun invoke(): Any {
            return value;
        }
    }

    internal class StringValueSupplier(private val value: String) : () -> String {
        override operator fun invoke(): String {
            val stringBuilder = StringBuilder(StringDecoder.decode(20327));
            stringBuilder.append(value);
            return stringBuilder.toString();
        }
    }

    internal object DecodedTextSupplier : () -> String {
        fun message(): String {
            return StringDecoder.decode(22079);
        }

        override operator fun invoke(): String {
            return StringDecoder.decode(22080);
        }
    }

    internal object DecodedLabelSupplier : () -> String {
        fun message(): String {
            return StringDecoder.decode(40619);
        }

        override operator fun invoke(): String {
            return StringDecoder.decode(40620);
        }
    }

    /**
     * Its text comes from a_2.r, called with a one-element array, the count 1 and two more decoded
     * strings.
     */
    internal object FormattedMessageSupplier : () -> String {
        override operator fun invoke(): String {
            return androidx.compose.runtime.changelist.a_2.r(
                arrayOf<Any?>(StringDecoder.decode(20824)), 1, StringDecoder.decode(20825),
                StringDecoder.decode(20826)
            );
        }
    }

    /**
     * The state must be PrefetchStateFailed, or the cast throws.
     */
    internal class PrefetchDetailStringSupplier(private val state: PrefetchState) : () -> String {
        override operator fun invoke(): String {
            val stringBuilder = StringBuilder(StringDecoder.decode(40709));

            stringBuilder.append((state as PrefetchState.PrefetchStateFailed).error);
            return stringBuilder.toString();
        }
    }

    /**
     * Joins a decoded prefix, the date, a decoded separator and the tag.
     */
    internal class DateStringSupplier(private val date: Date, private val tag: String) : () -> String {
        override operator fun invoke(): String {
            val stringBuilder = StringBuilder(StringDecoder.decode(41041));

            stringBuilder.append(date);
            stringBuilder.append(StringDecoder.decode(41042));
            stringBuilder.append(tag);
            return stringBuilder.toString();
        }
    }

    internal class CdnCapInstructionsDataSupplier(private val data: CdnCapInstructionsData) : () -> String {
        override operator fun invoke(): String {
            val stringBuilder = StringBuilder(StringDecoder.decode(11279));

            stringBuilder.append(data);
            return stringBuilder.toString();
        }
    }

    /**
     * A group with no variants is first reported as started. Every group is then marked Watched in
     * place and returned.
     */
    internal class NonLinearAdWatchedAction(private val creativeGroup: CreativeGroup, private val scope: SessionControllerImpl) : () -> CreativeGroup {
        override operator fun invoke(): CreativeGroup {
            if (creativeGroup.variants.isEmpty()) {
                this.scope.addonManager.onNonLinearAdStarted(this.creativeGroup)
            }

            creativeGroup.status = AdWatchState.Watched;
            return creativeGroup;
        }
    }

    /**
     * The engine's seek queue holds each enforced break's start, flagged true, followed by the
     * target. Example: a break at 300000 and a target of 900000, with no break start within 10 s
     * of it and no forcing, give 300000 true, then 900000 false.
     */
    internal class AdBreakSeekAction(private val adBreaks: List<AdBreakData>, private val seekPosition: Long, private val scope: SessionControllerImpl, private val forceAdBreakSeek: Boolean) : () -> Unit {
        // Override the invoke function
        override operator fun invoke() {
            run();
        }

        fun run() {
            val seekQueue = mutableListOf<Pair<Long, Boolean>>()

            seekQueue.addAll(adBreaks.map { adBreakData -> adBreakData.startTime to true })
            // The target's flag checks every break the controller knows, not just the enforced
            // ones.
            seekQueue.add(seekPosition to (scope.isSeekWithinAdBreak(seekPosition) || forceAdBreakSeek))
            scope.getOrCreatePlayer().setSeekQueue(seekQueue)
        }
    }

}
