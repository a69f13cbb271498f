package com.sky.core.player.sdk.sessionController

import adevents.AdEventListener
import ads3.AdBreakData
import ads3.AdData
import ads3.AdWatchState
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.util.ConditionalActions
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.common.AudioTrackMetaData
import com.sky.core.player.sdk.common.SubtitleTrackInfo
import com.sky.core.player.sdk.common.VideoFormat
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.EngineConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerSetup
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.playerEngine.playerBase.EngineFactory
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.CdnCapInstructionsService
import com.sky.core.player.sdk.trackselection.VideoQualityCapListener
import com.sky.core.player.sdk.util.ThreadScope
import app.error.PlayerException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import app.download.PlaybackConfig
import timing.TimeRange
import timing.TimeWindow

internal class SessionControllerImpl : SessionController, PlayerEventListener, BufferingTimer.Listener,
    AddonCallbacks, CvCueManager {
    private var bookmark: Long? = null
    private var playbackEndMs: Long? = null
    private var isStarted: Boolean = false
    private var currentAsset: AudioTrackMetaData? = null
    private var isPlaybackStarted: Boolean = false
    private var currentMedia: SubtitleTrackInfo? = null
    private var isLive: Boolean = false
    private var isPinOverride: Boolean = false
    private lateinit var sessionData: SessionItem
    private lateinit var dataSource: PlayerConfiguration
    private lateinit var dataStore: SessionOptions
    private var sessionListener: SessionEventListener? = null
    private lateinit var di: DI
    private lateinit var cueController: CvCueManager
    private lateinit var triggerManager: Lazy<Any>
    private lateinit var scope: CoroutineScope
    private lateinit var adBreakTracker: SessionCoordinator
    private lateinit var logTag: String
    private lateinit var adBreaks: List<AdBreakData>
    private lateinit var pendingAdBreaks: List<AdBreakData>
    private lateinit var activeAdBreaks: List<AdBreakData>
    private lateinit var adBreakItems: List<PlaybackConfig.Endpoint>
    private lateinit var adInsertionListeners: List<AdEventListener>
    private lateinit var engineConfiguration: EngineConfiguration
    private lateinit var bufferingTimer: Lazy<BufferingTimer>
    private lateinit var bookmarkRepository: Lazy<BookmarkService>
    private lateinit var dispatcher: ThreadScope
    private lateinit var lazyCallbackProvider: Lazy<() -> Unit>
    private lateinit var lazyComponent: Lazy<Any>
    private lateinit var mediaPlaybackState: TimeWindow
    private lateinit var bitrateEstimator: Lazy<TimeRange>
    private lateinit var defaultOptions: PlayerOptions
    private lateinit var cdnCapInstructions: Lazy<CdnCapInstructionsService>
    private var activeListener: SessionEventListener? = null
    private lateinit var listenerRegistry: ListenerRegistry
    private lateinit var trackOverrides: VideoQualityCapListener

    private fun buildPlaybackEngine(): EngineFactory {
        val direct = di.direct
        // If sessionListener is not a PlaybackMetricsListener, the setup gets null metrics.
        val playerSetup = PlayerSetup(
            getUiHelper(),
            getUtilities(),
            engineConfiguration,
            sessionData.playbackType,
            sessionListener as? PlaybackMetricsListener
        )
        return direct.instance(arg = playerSetup)
    }

    private fun isSeekTargetBehind(): Boolean {
        val bookmarkValue = bookmark
        // True only when both values are known and the end position lies before the bookmark; -1
        // means the end is unknown, which yields false. For example, bookmark 120000 and end 90000
        // give true.
        return bookmarkValue != null && (playbackEndMs?.takeIf { it != -1L } ?: return false) < bookmarkValue
    }

    private fun reportUnavailable() {
        onError(
            PlayerException(
                cl.i_2.a(40509),
                cl.i_2.a(40510)
            )
        )
    }

    private fun forEachListener(action: (AdEventListener) -> Unit) {
        // Locks on the list instance itself, so any other code that changes it must lock on that
        // same instance.
        synchronized(adInsertionListeners) {
            adInsertionListeners.forEach(action)
        }
    }

    // Active ad breaks win; live streams fall back to all known breaks.
    private fun getCurrentAdBreaks(): List<AdBreakData> =
        when {
            activeAdBreaks.isNotEmpty() -> activeAdBreaks
            isLive -> adBreaks
            else -> getAdBreaksForPlayback()
        }

    private fun markAsWatched(adData: AdData, adBreakData: AdBreakData): AdData {
        adData.watchState = AdWatchState.Watched
        // Breaks are matched by start time only, and the first match wins. If none matches, only
        // the passed adData is marked watched.
        val index = adBreaks.indexOfFirst { it.startTime == adBreakData.startTime }
        if (index >= 0) {
            ConditionalActions.forEachMatching(
                adBreaks[index].ads,
                { it.isForThisAd(adData) }
            ) {
                it.watchState = AdWatchState.Watched
            }
        }
        return adData
    }

    private fun getAddonManager(): AddonManager = adBreakTracker.addonManager

    private fun resetListenerIfNeeded() {
        // Identity check: only acts while a listener other than sessionListener is installed.
        if (activeListener !== sessionListener) {
            val delayedController = activeListener as? DelayedStatusChangedController
            val isRebuffering = delayedController?.isRebuffering() ?: false
            // Keeps the other listener while ad breaks are active or it is rebuffering. A listener
            // that is not a DelayedStatusChangedController counts as not rebuffering.
            if (activeAdBreaks.isNotEmpty() || isRebuffering) {
                return
            }
            CvLogger.debug(logTag) {
                "Reset playerEventListener to sessionListener because not in ad break"
            }
            setSessionListener(sessionListener)
        }
    }

    private fun onPlaybackTypeChanged(assetType: PlaybackType) {
        // Non-linear playback types never reset the listener here.
        if (!PlaybackType.isNonLinear(assetType)) {
            resetListenerIfNeeded()
        }
    }

    private fun getMetadataAddon(): AssetMetadata = dataStore.assetMetadataRef

    private fun buildRetrySessionData(
        error: PlayerException,
        positionBeforeRetry: Long,
        isInAdBreak: Boolean,
        seekTo: Pair<Long, Boolean>
    ): PlayerConfiguration {
        val retryPosition = computeRetryPosition(positionBeforeRetry, isInAdBreak, seekTo)
        val isAuthFailure = isAuthError(error)
        val isRetryable = isRetryableError(error)
        // Retryable errors fall back to HD and SDR-only chapters. The bitrate cap is always
        // dropped, and retrySession is set only for auth failures.
        var updated = dataSource.copy(
            audioLanguages = null,
            subtitleLanguages = null,
            positionMs = retryPosition,
            streamType = if (isRetryable) {
                VideoFormat.HD_FORMAT
            } else {
                dataSource.streamType
            },
            chapters = if (isRetryable) {
                listOf(PlaybackConfig.VideoColorSpace.SDR)
            } else {
                dataSource.chapters
            },
            bitrateCap = null,
            retrySession = isAuthFailure
        )
        // The current audio language is put first, ahead of the previous preferences, with no
        // de-duplication. For example, current "fr" with previous ["en", "fr"] gives ["fr", "en",
        // "fr"]. With no current track, audioLanguages stays null.
        currentAsset?.languageCode?.let { lang ->
            val audioLangs = buildList {
                add(lang)
                dataSource.audioLanguages?.let { addAll(it) }
            }
            updated = updated.copy(audioLanguages = audioLangs)
        }
        // Forced subtitle tracks are not carried into the retry. In that case subtitleLanguages
        // stays null.
        currentMedia?.takeIf { !it.isForcedTrack() }?.let { sub ->
            val subLangs = buildList {
                add(sub.languageCode)
                dataSource.subtitleLanguages?.let { addAll(it) }
            }
            updated = updated.copy(subtitleLanguages = subLangs)
        }
        return updated
    }

    private fun notifyBookmarkSet(bookmark: Long?) {
        when (sessionData.playbackType) {
            // Bookmarks are forwarded to addons only for VOD, full event replay and downloads.
            // Other types ignore them.
            PlaybackType.VOD, PlaybackType.FullEventReplay, PlaybackType.Download ->
                adBreakTracker.addonManager.onBookmarkSet(bookmark)
            else -> {}
        }
    }

    private fun getBookmarkService(): BookmarkService = bookmarkRepository.value

    private fun updateCurrentTime(currentTimeInMillis: Long, currentTimeWithoutSSAinMillis: Long) {
        adBreakTracker.addonManager.playbackCurrentTimeChanged(currentTimeInMillis, currentTimeWithoutSSAinMillis)
        // Live playback reports time including server-side ad time; otherwise the listener and the
        // state machine get content time with that ad time removed.
        val mediaTime = if (isLivePlayback() || isLive) {
            currentTimeInMillis
        } else {
            currentTimeWithoutSSAinMillis
        }

        dispatcher.runWithThreadCheck {
            activeListener?.onTimeUpdated(mediaTime)
        }
        // Each time update clears the pending bookmark and end position, so isSeekTargetBehind
        // returns false until they are set again.
        bookmark = null
        playbackEndMs = null
        getPlaybackStateMachine().setBookmark(mediaTime)
    }

    private fun getCvcue(): BufferingTimer = bufferingTimer.value

    private fun updateSeekableRange(
        seekableTimeRange: TimeWindow,
        seekableRange: TimeWindow
    ) {
        // Live keeps the seekable range as the playback window and duration source. The listener
        // and the addon seekable range always get seekableRange, whatever the stream type.
        val rangeToUse = if (isLive) seekableRange else seekableTimeRange
        mediaPlaybackState = rangeToUse

        dispatcher.runWithThreadCheck {
            activeListener?.onSeekableTimeRangeChanged(seekableRange)
        }
        adBreakTracker.addonManager.playbackDurationChanged(rangeToUse.durationMs)
        adBreakTracker.addonManager.playbackSeekableRangeChanged(
            LongRange(seekableRange.startTimeMs, seekableRange.endTimeMs)
        )
    }

    private fun getCdnCapInstructions(): CdnCapInstructionsService = cdnCapInstructions.value

    private fun onOverridePin() {
        // sessionData must be a ContentPlaybackRequest here, or the cast throws
        // ClassCastException.
        val c2 = sessionData as ContentPlaybackRequest
        sessionData = c2.copy(
            pin = null
        )
        // State is reset before the session is reopened without the pin. The penalty state reads
        // the retry count after this reset.
        getPlaybackStateMachine().state.reset()
        scope.launch {
            adBreakTracker.openSession(
                playerData = sessionData,
                penaltyState = CdnPenaltyState(
                    getPlaybackStateMachine().retryCount,
                    getPlayerSettings(),
                    defaultOptions.streamType
                ),
                isChapterSeek = false
            )
        }
    }

    private fun getCallbackProvider(): () -> Unit = lazyCallbackProvider.value

    private fun stopPlayback() {
        stop()
    }

    private fun getBitrateEstimator(): TimeRange = bitrateEstimator.value

    companion object
}
