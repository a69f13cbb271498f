package com.sky.core.player.sdk.sessionController

import advert.AdEventListener
import ads3.AdBreakData
import ads3.CreativeGroup
import ads.StreamType
import android.app.Activity
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.PrefetchStage
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PrefetchOptions
import com.sky.core.player.sdk.data.SessionArguments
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
import com.sky.core.player.sdk.util.SessionUtil
import com.sky.core.player.sdk.util.ThreadScope
import app.download.PlaybackConfig
import app.error.WrappedPlayerError
import kotlinx.coroutines.A_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.N0_2
import kotlinx.coroutines.l1_2
import kotlinx.coroutines.plus
import org.kodein.di.direct
import org.kodein.di.DI
import org.kodein.di.instance
import org.kodein.di.instanceOrNull
import strings.StringDecoder
import timing.TimeRange
import timing.TimeWindow

/**
 * Session controller that listens to player, buffering-timer and addon callbacks, and forwards
 * every CvCueManager call to cvCueProvider.
 */
internal class SessionControllerImpl(
    sessionItem: SessionItem,
    options: PlayerConfiguration,
    sessionMetadata: SessionMetadata,
    sessionListener: SessionEventListener?,
    prefetchingController: PrefetchingController?,
    advertEventListeners: List<AdEventListener>,
    sessionInjector: DI,
    cvCueProvider: CvCueManager,
    cleanup: () -> Unit
) : SessionController, PlayerEventListener, BufferingTimer.Callback, AddonCallbacks, CvCueManager by cvCueProvider {

    companion object {
        const val ZERO_DURATION_MS = 0L
        private const val MAX_BUFFER_MS = 0L
        private const val MIN_BUFFER_MS = 0L
        private const val RETRY_DELAY_MS = 0L
        private const val TIMEOUT_MS = 0L
        private val LOG_TAG: String? = null

        init {
            // Runs when the class is initialized, before any instance exists, so the decode calls
            // in the property initializers below can rely on it.
            StringDecoder.load(SessionControllerImpl::class.java, 237)
        }
    }

    private var isStarted: Boolean = false
    private var assetDuration: Long? = null
    private var bookmark: Long? = null
    private var playbackEndMs: Long? = null
    private var isActive: Boolean = false
    private var audioTrack: AudioTrackMetaData? = null
    private var currentAsset: AudioTrackMetaData? = null
    private var isLive: Boolean = false
    private var currentMedia: SubtitleTrackInfo? = null
    private var lastPlaybackPosition: Long = 0L
    private var currentAdBreak: PlaybackConfig.StreamFormat? = null
    private var userInputWaitCount: Int = 0
    private var autoPlay: Boolean? = null
    private var isPlaybackStarted: Boolean = false
    private var playerEngine: Player? = null
    private var inAdBreak: Boolean = false
    private var isAdPlaying: Boolean = false

    private var sessionData: SessionItem = sessionItem
    private var dataSource: PlayerConfiguration = options
    private val metadata: SessionMetadata = sessionMetadata
    private var sessionListener: SessionEventListener? = sessionListener
    private val di: DI = sessionInjector

    /**
     * Resolved on first access, but the argument is built from the constructor values at
     * construction time.
     */
    private val sessionUtil: SessionUtil by sessionInjector.instance<SessionItemOptions, SessionUtil>(
        tag = StringDecoder.decode(40492),
        arg = SessionItemOptions(sessionItem, options)
    )

    /**
     * Must stay above dataCoordinator, which receives this scope. Kotlin runs property
     * initializers in declaration order.
     */
    private val scope: CoroutineScope =
        sessionInjector.direct.instance<CoroutineScope>(tag = StringDecoder.decode(40493)) + N0_2.c(null, 1, null)

    // Reuses the session prepared by the prefetcher, otherwise builds a new one that stops at ads
    private val dataCoordinator: PreparedSession =
        prefetchingController?.getPreparedSession()
            ?: sessionInjector.direct.instance<SessionArguments, PreparedSession>(
                arg = SessionArguments(
                    sessionData,
                    PrefetchOptions(PrefetchStage.STOP_AT_ADS),
                    dataSource,
                    sessionMetadata,
                    scope
                )
            )

    /**
     * Appending hashCode() tells apart the log lines of several controllers alive at once.
     */
    private val logTag = "${StringDecoder.decode(40494)}${hashCode()}"

    private var adBreaks: List<AdBreakData> = emptyList()
    private var pendingAdBreaks: List<AdBreakData> = emptyList()
    private var activeAdBreaks: List<AdBreakData> = emptyList()
    private var adBreakItems: List<PlaybackConfig.Endpoint> = emptyList()

    /**
     * Copied into a new list, so the listener added for the delegating session listener never
     * changes the caller's list.
     */
    private val adInsertionListeners: MutableList<AdEventListener> =
        advertEventListeners.toMutableList()

    private val dataStore: Configuration = sessionInjector.direct.instance<Configuration>()

    // Only created when a positive buffering timeout is configured
    private val bufferingTimer: BufferingTimer? by lazy {
        // Read once, on first access. A zero or negative timeout leaves the timer null, so
        // buffering is then never timed out.
        val timeout = dataSource.getBufferingTimeout(dataStore)
        takeIf { timeout > 0L }?.let {
            // The takeIf receiver is this controller, so "it.di" is this session's injector.
            it.di.direct.instance<Long, BufferingTimer>(arg = timeout)
        }
    }

    private val sessionScope: A_2 = l1_2.c(null, 1, null)
    private val bookmarkRepository: BookmarkService by sessionInjector.instance<BookmarkService>()
    private val logger: EventSink by sessionInjector.instance<EventSink>()

    private val pendingEvents: MutableList<CreativeGroup> = mutableListOf()

    private val threadScope: ThreadScope = sessionInjector.direct.instance<ThreadScope>()

    private val lazyCallbackProvider: () -> Unit by sessionInjector.instance<() -> Unit>(
        tag = StringDecoder.decode(40495)
    )

    private val triggerManager: PlayheadTriggerController by sessionInjector.instance<PlayheadTriggerController>()
    private val cvCueRepository: CvCueTriggerController by sessionInjector.instance<CvCueTriggerController>()
    private var mediaPlaybackState: TimeWindow = TimeWindow(0L)
    private val bitrateEstimator: TimeRange by sessionInjector.instance<TimeRange>()
    private val defaultOptions: SessionOptions = SessionOptions()
    private val errorClassifier: WrappedPlayerError by sessionInjector.instance<WrappedPlayerError>()
    private val cdnCapInstructions: CdnCapInstructionsService by
        sessionInjector.instance<CdnCapInstructionsService>()

    // When enabled, the session listener is wrapped and also registered as an advert event listener
    private var activeListener: SessionEventListener? =
        if (dataSource.isPlayerControllerSet() && dataSource.getDuration() > 0L) {
            // Used only when a player controller is set and the duration is positive.
            // adInsertionListeners must be declared above, since the wrapper is added to it here.
            sessionInjector.direct.instance<DelegatingListenerArgs, DelegatingSessionListener>(
                arg = DelegatingListenerArgs(
                    sessionListener ?: object : SessionEventListener {},
                    dataSource,
                    threadScope
                )
            ).also { adInsertionListeners.add(it) }
        } else {
            // May be null when no session listener was given.
            sessionListener
        }

    /**
     * Must come after activeListener so the registry gets the wrapped or raw listener actually
     * used.
     */
    private val listenerRegistry: ListenerRegistry =
        dataCoordinator.getListenerRegistry().apply { setListener(activeListener) }

    /**
     * Built on first access, which also resolves bufferingTimer and its timeout at that point. The
     * method references are bound to this instance.
     */
    private val sessionEvents: StateMachine by lazy {
        StateMachine(
            activeListener,
            threadScope,
            bufferingTimer,
            this,
            this::handleStateTransition,
            addonManager,
            logger,
            cleanup,
            this::handleSeekStart,
            this::handleSeekEnd,
            this::dispatchStateChange,
            this::onAdEnteredBookmark,
            this::onAdExitedGroup
        )
    }

    private val lazyHolder: VideoPlayerView by sessionInjector.instance<VideoPlayerView>()
    /**
     * Null when the injector has no Activity binding.
     */
    private val activity: Activity? by sessionInjector.instanceOrNull<Activity>()

    private val trackSelector: TrackSelectionController =
        sessionInjector.direct.instance<PlayerConfiguration, TrackSelectionController>(arg = dataSource)

    /**
     * Uses the addon manager of dataCoordinator, whether that session came from the prefetcher or
     * was newly built.
     */
    private val trackOverrides: VideoQualityCapListener =
        sessionInjector.direct.instance<AddonManager, VideoQualityCapListener>(
            arg = dataCoordinator.getAddonManager()
        )

    /**
     * True for every stream type except StreamType.None.
     */
    private val isLiveContent: Boolean = dataSource.getStreamType() != StreamType.None
}
