package com.sky.core.player.sdk.sessionController

import ads3.AdBreakData
import ads3.AdBreaks
import ads3.CreativeGroup
import ads3.ManifestSource
import adevents.AdEventListener
import adevents.filterNonEmpty
import android.app.Activity
import android.view.Window
import cl.WindowFlagsHelper
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.data.SessionData
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.data.VodSessionItem
import com.sky.core.player.sdk.log.EventSink
import com.sky.core.player.sdk.playerEngine.playerBase.AdPlaybackListener
import com.sky.core.player.sdk.playerEngine.playerBase.Player
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.prefetch.PrefetchedSession
import com.sky.core.player.sdk.sessionController.fsm.ReadyState
import com.sky.core.player.sdk.trackselection.InternalQualityCapType
import com.sky.core.player.sdk.trackselection.QualityCap
import com.sky.core.player.sdk.trackselection.TrackSelectionController
import com.sky.core.player.sdk.trackselection.VideoQualityCapListener
import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import com.sky.core.player.sdk.ui.VideoPlayerView
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.LivePrerollUtil
import com.sky.core.player.sdk.util.ThreadScope
import app.error.ErrorPredicate
import errors.PlayerError
import kotlinx.coroutines.CoroutineScope
import media.VideoTrackInfo
import org.kodein.di.DI
import timing.TimeRange

internal class SessionControllerImpl(
    private var sessionItem: SessionItem,
    private var sessionOptions: SessionOptions,
    private val sessionMetadata: SessionMetadata = SessionMetadata(),
    private var sessionEventListener: SessionEventListener? = null,
    prefetchedSession: PrefetchedSession? = null,
    adEventListeners: List<AdEventListener> = emptyList(),
    private val di: DI,
    private val cvCueManager: CvCueManager,
    onRelease: () -> Unit,
) : SessionController, PlayerEventListener, AdBreakProvider.Listener, AddonCallbacks, CvCueManager {

    companion object

    private var resumePosition: Long? = null
    private var startPosition: Long? = null
    private var isInAdBreak: Boolean = false
    private var currentAudioTrack: AudioTrackMetaData? = null
    private var hasNotifiedTextTrack: Boolean = false
    private var currentTextTrack: SubtitleTrackInfo? = null
    private var lastRetryTime: Long = 0L
    private var currentVideoFormat: VideoTrackInfo.Format? = null
    private var autoPlay: Boolean? = null
    private var adSchedulingDisabled: Boolean = false
    private var playerEngine: Player? = null
    private var isPrerollOnlyLive: Boolean = false

    private val hardwareCapabilitiesLazy: Lazy<HardwareCapabilities>
    private val coroutineScope: CoroutineScope
    private val sessionComponents: SessionComponents
    private val logTag: String
    private var receivedAdBreaks: List<AdBreakData>
    private var pendingAdBreaks: List<AdBreakData>
    private var prerollAdBreaks: List<AdBreakData>
    private var videoVariants: List<VideoTrackInfo.Variant>
    private val adListeners: List<AdEventListener>
    private val sessionData: SessionData
    private val bookmarkServiceLazy: Lazy<BookmarkService>
    private val eventSinkLazy: Lazy<EventSink>
    private val nonLinearAds: MutableList<CreativeGroup>
    private val threadScope: ThreadScope
    private val playheadTriggerControllerLazy: Lazy<PlayheadTriggerController<PlayheadTrigger>>
    private val errorPredicateLazy: Lazy<ErrorPredicate>
    private val liveTimeSourceLazy: Lazy<TimeRange>
    private val videoPlayerViewLazy: Lazy<VideoPlayerView>
    private val trackSelectionController: TrackSelectionController
    private val qualityCapListener: VideoQualityCapListener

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

    private val sessionEventDispatcher: SessionEventDispatcher
        get() = sessionComponents.eventDispatcher

    /**
     * Looks up by start time in the preroll list while in preroll-only live mode, otherwise in the
     * received list; when nothing matches, the given break is returned unchanged.
     */
    private fun findMatchingAdBreak(adBreakData: AdBreakData): AdBreakData =
        (if (isPrerollOnlyLive) prerollAdBreaks else receivedAdBreaks)
            .firstOrNull { it.startTime == adBreakData.startTime } ?: adBreakData

    /**
     * Ad breaks are handed to the player before load, so the load options and the player see the
     * same pending list.
     */
    private fun loadPlayer() {
        val player = getOrCreatePlayer() as AdPlaybackListener
        player.setAdBreaks(pendingAdBreaks)
        player.loadAdBreaks(getCurrentAdBreaks(), sessionItem.playbackType, true)
        val options = createSessionOptions(startPosition, sessionOptions, getFilteredAdBreaks())
        // A null autoPlay keeps whatever createSessionOptions produced.
        options.autoPlay = autoPlay ?: options.autoPlay
        threadScope.runWithThreadCheck { player.load(options) }
    }

    // Creates the player on first use and registers the track cap listener for it
    private fun getOrCreatePlayer(): Player {
        var player = playerEngine
        if (player == null) {
            player = buildPlaybackEngine()
            playerEngine = player
            registerTrackCapListener()
        }
        return player
    }

    private fun performRelativeSeek(
        offsetMs: Long,
        exact: Boolean,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)?,
    ) {
        // The target is current position plus offset, read on the checked thread; e.g. 60000 ms
        // with offset -10000 seeks to 50000 ms.
        threadScope.runWithThreadCheck {
            seekTo(getCurrentPosition() + offsetMs, exact, onEnforcedAds)
        }
    }

    private fun saveBookmarkRespectingCredits() {
        threadScope.runWithThreadCheck {
            val position = getPositionMs()
            // Only VOD items carry a credits start; other items clamp against duration alone.
            val startOfCredits = if (sessionItem is VodSessionItem) {
                (sessionItem as VodSessionItem).startOfCredits
            } else {
                null
            }
            val bookmark = clampPosition(position, getPlaybackTimer().duration, startOfCredits)
            getBookmarkFeature().saveBookmark(
                sessionItem,
                sessionMetadata,
                bookmark,
                SingleShotCallback({ }, { error ->
                    CvLogger.debug(logTag) { "Bookmark could not be saved: $error" }
                })
            )
            // Listeners get the clamped value, the same one passed to the save.
            notifyBookmarkSet(bookmark)
        }
    }

    private fun setKeepScreenOn(enabled: Boolean) {
        val currentActivity: Activity? = getActivity()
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
     * Linear playback uses 6000 ms, everything else 1000 ms.
     */
    private fun getIntervalForPlaybackType(): Long =
        if (PlaybackType.isLinear(sessionItem.playbackType)) 6000L else 1000L

    private fun saveBookmark() {
        threadScope.runWithThreadCheck {
            val position = getPositionMs()
            getBookmarkFeature().saveBookmark(
                sessionItem,
                sessionMetadata,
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
        if (PlaybackType.isLinear(sessionItem.playbackType)) 6000L else 1000L

    /**
     * The addon hears only about a new non-null track whose id differs; a null track clears the
     * current one silently.
     */
    private fun onAudioTrackSelected(track: AudioTrackMetaData?) {
        if (track != null) {
            val current = currentAudioTrack
            if (current == null || current.id != track.id) {
                sessionComponents.addonManager.nativePlayerDidSetAudioTrack(track.toAddonTrack())
            }
        }
        currentAudioTrack = track
    }

    /**
     * Linear streams recompute the start; VOD inside an ad break resumes at the pending seek
     * target, or else 1000 ms further on (30000 becomes 31000). VOD outside an ad break keeps its
     * position.
     */
    private fun getRetryPosition(
        positionBeforeRetry: Long,
        isInAdBreak: Boolean,
        seekTo: Pair<Long, Boolean>?,
    ): Long {
        var position = positionBeforeRetry
        if (PlaybackType.isLinear(sessionItem.playbackType)) {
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
     * The first call always notifies, even for null; later calls notify only when the id changes,
     * and null versus a track counts as a change.
     */
    private fun onTextTrackSelected(track: SubtitleTrackInfo?) {
        if (hasNotifiedTextTrack) {
            if (currentTextTrack?.id != track?.id) {
                hasNotifiedTextTrack = true
                sessionComponents.addonManager.nativePlayerDidSetTextTrack(track?.toAddonTrack())
            }
        } else {
            hasNotifiedTextTrack = true
            sessionComponents.addonManager.nativePlayerDidSetTextTrack(track?.toAddonTrack())
        }
        currentTextTrack = track
    }

    private fun getFilteredAdBreaks(): List<AdBreakData> =
        selectAdBreaks(adSchedulingDisabled, pendingAdBreaks, false)

    /**
     * The listener fires only on the move from uncapped to capped, while the cap itself is applied
     * every time.
     */
    private fun applyQualityCap(cap: QualityCap, origin: InternalQualityCapType) {
        if (!trackSelectionController.isCapped()) {
            qualityCapListener.onQualityCapped(cap, origin)
        }
        trackSelectionController.applyCap(cap, origin)
    }

    /**
     * Needs both a codec-error match and a known format that is SDR and H.265.
     */
    private fun isSdrH265Failure(error: PlayerError): Boolean {
        if (errorPredicate.matchesSdrCodecError(error)) {
            val format = currentVideoFormat
            if (format != null &&
                format.dynamicRange == VideoTrackInfo.DynamicRange.SDR &&
                format.codec == VideoTrackInfo.Codec.H265
            ) {
                return true
            }
        }
        return false
    }

    private fun isH265Failure(error: PlayerError): Boolean {
        if (errorPredicate.matchesCodecError(error)) {
            val format = currentVideoFormat
            if (format != null && format.codec == VideoTrackInfo.Codec.H265) {
                return true
            }
        }
        return false
    }

    private fun shouldRetryPlayback(error: PlayerError): Boolean {
        // Unrecoverable errors, finished playback and preroll-only live never retry here;
        // preroll-only live goes through shouldRetryPrerollLive.
        if (error.isRecoverable && !getPlaybackStateMachine().isFinished() && !isPrerollOnlyLive) {
            // Codec failures before playback has started are always retried
            if ((getPlaybackStateMachine().hasStarted() || !isSdrH265Failure(error)) &&
                (getPlaybackStateMachine().hasStarted() || !isH265Failure(error))
            ) {
                // Before start, reaching this point means the error was no H.265 failure, so it is
                // not retried. After start, no retry while one is already running or for this
                // error code.
                if (!getPlaybackStateMachine().hasStarted() ||
                    getPlaybackStateMachine().isRetrying() ||
                    error.code == cl.i_2.a(40499)
                ) {
                    return false
                }
                // Without a configured minimum interval, retries after start are turned off.
                val minimumRetryInterval = sessionOptions.minimumRetryInterval ?: return false
                // The gap must exceed the interval: with 5000 ms, a last retry at 10000 and now at
                // 15000 gives 5000, so no retry.
                if (getLiveTimeSource().now() - lastRetryTime <= minimumRetryInterval) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Retries only in preroll-only live mode, before ReadyState, and for recoverable errors.
     */
    private fun shouldRetryPrerollLive(error: PlayerError): Boolean {
        val shouldRetry = if (!isPrerollOnlyLive ||
            getPlaybackStateMachine().currentState is ReadyState ||
            !error.isRecoverable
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
        for (nonLinearAd in adBreakDataHolder.rawNonLinearAds) {
            // Non-linear ads are kept by id, so a repeated id keeps the first copy.
            if (nonLinearAds.firstOrNull { it.id == nonLinearAd.id } == null) {
                nonLinearAds.add(nonLinearAd)
            }
        }
        // An empty break list still records the non-linear ads above but dispatches nothing.
        val rawAdBreaks = adBreakDataHolder.rawAdBreaks.takeIf { it.isNotEmpty() } ?: return
        val adBreakDataRunnable = {
            sessionComponents.addonManager.onAdBreakDataReceived(rawAdBreaks)
            finishSession()
            val adBreaksToDispatch = if (PlaybackType.isLinear(sessionItem.playbackType)) {
                invokeOffsetAdBreaks(adBreaksPending)
            } else {
                adBreaksPending
            }
            threadScope.runWithThreadCheck(true) {
                sessionEventListener?.onAdBreaksUpdated(adBreaksToDispatch)
            }
        }
        rawAdBreaks.mergeAdBreaks(receivedAdBreaks)
        // Preroll-only live is detected only before playback starts; its breaks go to
        // prerollAdBreaks and receivedAdBreaks stays as it was.
        if (LivePrerollUtil.isPrerollOnlyLive(rawAdBreaks, sessionItem.playbackType) &&
            !getPlaybackStateMachine().hasStarted()
        ) {
            CvLogger.debug(logTag) { cl.i_2.a(3553) + isPlaying }
            isPrerollOnlyLive = true
            prerollAdBreaks = rawAdBreaks
            warnOnMultipleAdBreaks(rawAdBreaks)
            adBreakDataRunnable()
        } else if (!isInAdBreak) {
            receivedAdBreaks = rawAdBreaks
            // The second argument is true only for non-linear playback.
            pendingAdBreaks = filterNonEmpty(rawAdBreaks, !PlaybackType.isLinear(sessionItem.playbackType))
            // Linear breaks are scheduled on the player straight away, creating it if needed,
            // unless scheduling is disabled.
            if (PlaybackType.isLinear(sessionItem.playbackType) && !adSchedulingDisabled) {
                getOrCreatePlayer().scheduleAdBreaks(pendingAdBreaks)
            }
            handleManifestAdBreaks(adBreakSource)
            adBreakDataRunnable()
        }
    }
}
