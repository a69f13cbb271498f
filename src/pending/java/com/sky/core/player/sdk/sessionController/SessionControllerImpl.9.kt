package com.sky.core.player.sdk.sessionController

import android.graphics.Bitmap
import androidx.annotation.n0_2
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonSessionState
import com.sky.core.player.addon.common.playout.ScreenCaptureEvent
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvcue.CvCueListener
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.playerEngine.playerBase.Player
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.trackselection.InternalQualityCapType
import com.sky.core.player.sdk.trackselection.QualityCap
import com.sky.core.player.sdk.trackselection.VideoQualityCap
import com.sky.core.player.sdk.ui.PlayerWindowMode
import com.sky.core.player.sdk.util.ThreadScope
import download.DownloadItem
import app.error.PlayerException
import app.error.PlayerWarningException
import app.playback.ObstructionSet
import adevents.AdEventListener
import ads3.AdBreakData
import ads3.CreativeGroup
import timing.TimeWindow
import java.util.Date
import kotlinx.coroutines.A_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

class SessionControllerImpl(
    private val scope: CoroutineScope,
) : SessionController2,
    PlayerEventListener,
    BufferingTimer.Listener,
    AddonCallbacks,
    CvCueManager {
    private lateinit var sessionData: SessionItem

    private lateinit var dataSource: PlayerConfiguration
    private lateinit var dataSource2: SessionMetadata

    private lateinit var adBreakTracker: SessionController3

    private lateinit var defaultOptions: SessionRetryCache
    private lateinit var bookmarkLazy: Lazy<BookmarkService>
    private lateinit var logger: Lazy<Logger>
    private lateinit var lazyHolder: Lazy<Any>

    private lateinit var cdnCapInstructions: Lazy<CdnCapInstructions>

    private lateinit var cueController: CvCueManager

    private lateinit var listenerRegistry: SessionController4

    private lateinit var voiceOption3: Lazy<VoiceOption2>

    private var audioTrack: AudioTrackMetaData? = null
    private var playerEngine: Player? = null

    private lateinit var sessionScope: A_2

    private var currentAsset: AudioTrackMetaData? = null
    private var currentMedia: SubtitleTrackInfo? = null
    private var lastPlaybackPosition: Long = 0
    private var isActive: Boolean = false
    private var autoPlay: Boolean? = null
    private lateinit var adInsertionListeners: MutableList<AdEventListener>
    private var isPlaybackStarted = false
    private lateinit var pendingAdBreaks: List<AdBreakData>
    private lateinit var adBreaks: List<AdBreakData>
    private var isLive = false
    private var sessionListener: SessionEventListener? = null
    private var activeListener: SessionEventListener? = null
    private var isStarted: Boolean = false
    private lateinit var pendingEvents: List<CreativeGroup>
    private var userInputWaitCount = 0
    private var currentAdBreak: DownloadItem.StreamFormat? = null
    private lateinit var mediaPlaybackState: TimeWindow
    private lateinit var dataStore: PlayerConfiguration2
    private lateinit var logTag: String
    private lateinit var sessionEvents: Lazy<SessionEvents>
    private lateinit var dispatcher: ThreadScope
    private lateinit var bitrateEstimator: Lazy<BitrateEstimator>
    private lateinit var bookmarkRepository: Lazy<BookmarkRepository>

    override fun addCvCueListener(cvCueListener: CvCueListener) {
        cueController.addCvCueListener(cvCueListener)
    }

    @Synchronized
    override fun onStateChanged(state: PlaybackState) {
        // While an ad break is active, player state changes are ignored entirely: neither
        // keep-screen-on nor the state machine is updated.
        if (isAdBreakActive()) {
            return
        }

        val isActive = state.isActiveState()

        // Keep-screen-on follows every state outside ad breaks, including states the when below
        // leaves unmapped.
        applyKeepScreenOn(isActive)

        val fsm = getPlaybackStateMachine().getState()

        // States without a branch fall to else and leave the state machine untouched.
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

    override fun setReferenceDate(date: Date) {
        // Only seekable streams accept a reference date. The seek target is the date's offset from
        // the stream start, e.g. a date 30_000 ms after streamStartTimeMs seeks exactly to 30_000.
        if (PlaybackType.isSeekable(sessionData.playbackType)) {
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

    override fun getAdsSession(): ObstructionSet {
        CvLogger.log(logTag) { "Returning AdsSession" }
        val adsSession = ObstructionSet()
        // The returned set is handed to the player engine. With no engine, it goes nowhere.
        dispatcher.runWithThreadCheck { playerEngine?.advertisingViews = adsSession }
        return adsSession
    }

    fun startSession() {
        CvLogger.log(logTag) { "User initiated playback sessionController." }
        // Ad info derivation is turned off only when the session can be prefetched. The copy keeps
        // every other setting.
        if (adBreakTracker.canPrefetch(sessionData) && dataSource.isDeriveAdInfo)
            dataSource = dataSource.copy(isDeriveAdInfo = false)

        getPlaybackStateMachine().start()

        listenForPrecursorResponses()

        // The session opens asynchronously, so the "start requested" log below can appear before
        // it opens.
        scope.launch {
            getSessionRepository2().openSession(
                sessionData,
                this@SessionControllerImpl,
                CdnPenaltyState(
                    retryCount = getFsm().getRetryCount(),
                    settings = getPlayerSettings(),
                    cdnName = getSessionDataSource().getCdnName(),
                ),
            )
        }

        CvLogger.log(logTag) { "Playback session start requested." }
    }

    override fun onBufferingTimerStarted(timeoutMs: Long, timerId: String) {
        CvLogger.log(logTag) { "[$timerId] Start. Timeout: ${timeoutMs}ms" }
    }

    override fun addSessionListener(listener: AdEventListener) {
        adInsertionListeners.add(listener)
    }

    override fun setTrackCapabilities(cap: VideoQualityCap) {
        applyTrackCapability(QualityCap.fromCap(cap), InternalQualityCapType.User)
    }

    override fun setUiMode(uiMode: PlayerWindowMode) {
        CvLogger.log(logTag) { "[UI] Mode: $uiMode" }
    }

    override fun onWarning(warning: PlayerWarningException) {
        adBreakTracker.getAddonManager().nativePlayerDidWarning(warning.toCommonWarning())
    }

    override fun onFailover(currentCdn: String, failoverCdn: String, playerError: PlayerException) {
        adBreakTracker.getAddonManager().onCdnSwitched(currentCdn, failoverCdn, playerError.toCommonError())
        // The failover CDN becomes the current one, while the listener and cap instructions
        // receive the CDN that failed.
        defaultOptions.setCurrentCdn(failoverCdn)
        dispatcher.runWithThreadCheck { getPlaybackListener()?.onCdnChanged(currentCdn) }
        getCdnCapInstructions().recordFailover(currentCdn)
    }

    override fun onAdBreakEnded2(adBreak: AdBreakData) {
        startAdBreak(adBreak)
    }

    override fun performAddonAction(addonManagerAction: AddonSessionState) {
        CvLogger.log(logTag) { "Attempting to perform addon action" }

        when (addonManagerAction) {
            is AddonSessionState.StopReason -> {
                when (addonManagerAction.reason) {
                    // Only an external display stop reason is handled. Any other stop reason
                    // throws NotImplementedError.
                    ScreenCaptureEvent.ExternalDisplayDetected -> reportUnavailable()
                    else -> throw NotImplementedError()
                }
            }

            is AddonSessionState.MaxBitrate ->
                applyTrackCapability(
                    addonManagerAction.maxBitrate?.toInt()?.let { QualityCap.BitrateCap(it) },
                    InternalQualityCapType.ExternalDisplayDetection,
                )

            else -> CvLogger.error(logTag) { "Unsupported addon action: $addonManagerAction" }
        }
    }

    /**
     * Only single live events and linear streams can count as playing. They do when endTimeMs
     * minus getDuration() is within dataSource.duration, e.g. 100_000 - 95_000 = 5_000 <= 10_000
     * gives true. All other types return false.
     */
    override fun isPlaying(): Boolean = when (sessionData.playbackType) {
        PlaybackType.SingleLiveEvent ->
            (mediaPlaybackState.endTimeMs - getDuration()) <= dataSource.duration

        PlaybackType.Linear -> {
            (mediaPlaybackState.endTimeMs - getDuration()) <= dataSource.duration
        }

        else -> false
    }

    @n0_2
    fun applyAdBreaks(positionInMilliseconds: Long, exact: Boolean, adBreaks: List<AdBreakData>) {
        dispatcher.runWithThreadCheck {
            AdBreakSeekAction(
                adBreaks = adBreaks,
                totalDurationMs = positionInMilliseconds,
                sessionController = this@SessionControllerImpl,
                exact = exact,
            )
        }
    }

    override fun seekTo(position: Long, exact: Boolean, completionBlock: ((List<AdBreakData>) -> Unit)?) {
        // Order matters here. The bookmark records getDuration() before the resume position
        // changes, and the enforced breaks are computed from the last position, which must be
        // non-null or checkNotNull throws IllegalStateException.
        dispatcher.runWithThreadCheck {
            // Remember where the seek starts and where it goes
            setBookmark(getDuration())
            setResumePosition(position)

            val newAdBreaks = getAddonManager().getEnforcedBreaksForSeeking(
                oldTime = checkNotNull(getLastPosition()),
                newTime = position,
                adBreak = getAdBreaks(),
            )
            // Report the ad breaks this seek has to play
            completionBlock?.invoke(newAdBreaks)
            CvLogger.log(getLogTag()) { "Seeking to ${position}ms, enforced ad breaks: $newAdBreaks" }
            getAddonManager().nativePlayerWillSeek(position)
            applyAdBreaks(position, exact, newAdBreaks)
        }
    }

    override fun onLoadDuration(duration: Long) {
        dispatcher.runWithThreadCheck(true) { getPlaybackListener()?.onLoaded(duration) }
    }

    override fun onBufferingTimerStopped(reason: Throwable?, bufferingDurationMs: Long, timerId: String) {
        CvLogger.log(logTag) {
            "$timerId Duration: ${bufferingDurationMs}ms ${reason?.let {
                "Time not achieved. Cause: ${it.message}"
            } ?: "Time achieved."}"
        }
    }

    override fun onDroppedFrames2(count: Int) {
        adBreakTracker.getAddonManager().onDroppedFrames(count)
        dispatcher.runWithThreadCheck { getActiveListener()?.onFramesDropped(count) }
    }

    override fun onError(error: PlayerException) {
        // Retry is checked first. Errors that are neither retried nor skipped go to handleError2.
        // Skipped errors only close the current state.
        if (shouldRetryError(error)) retrySession(error)
        else if (shouldSkipError(error)) getPlaybackStateMachine().getState().close()
        else handleError2(error)
    }

    override fun captureFrame(position: Long, completionBlock: (Bitmap) -> Unit) {
        (scope + sessionScope).launch {
            ensureActive()

            val frameBitmap = adBreakTracker.getThumbnail(sessionData, position)

            ensureActive()

            // completionBlock always runs on the main thread.
            withContext(Dispatchers.Main) {
                completionBlock(frameBitmap)
            }
        }
    }

    override fun pause() {
        dispatcher.runWithThreadCheck {
            // The session restarts with auto play turned off before the engine holder is prepared,
            // so preparing does not start playback.
            restartSession()
            setAutoPlay(false)
            getPlayerEngineHolder().prepare()
        }
    }

    override fun stop2() {
        // The listener is cleared both directly and through the setter.
        sessionListener = null
        setSessionListener(null)
    }

    override fun setVolume(leftVolume: Float) {
        dispatcher.runWithThreadCheck { getPlayerEngineHolder().setVolume(leftVolume) }
        // The volume is saved in defaultOptions as well as applied to the engine holder.
        defaultOptions.setSelectedVolume(leftVolume)
    }
}
