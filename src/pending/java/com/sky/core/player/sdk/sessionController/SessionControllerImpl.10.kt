package com.sky.core.player.sdk.sessionController

import ads2.AdEventListener
import ads3.AdBreakData
import ads3.AdData
import androidx.annotation.m0_2
import androidx.annotation.n0_2
import app.playback.ProgrammeEvent
import app.errors.AdException
import app.errors.PlayerError
import app.errors.StatusException
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvcue.CvCue
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.ProgrammeEventData
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.sessionController.fsm.AbstractState
import com.sky.core.player.sdk.sessionController.fsm.ResumingState
import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.k_2
import kotlinx.coroutines.launch
import timing.TimeWindow

class SessionControllerImpl :
    SessionController,
    PlayerEventListener,
    BufferingTimer.Listener,
    AddonCallbacks,
    CvCueManager {

    companion object {
        const val ZERO_DURATION_MS = 0L
        private const val MIN_BUFFER_MS = 0L
        private const val TIMEOUT_MS = 0L
    }

    private var userInputWaitCount = 0
    private var isTimeShifted = false
    private var isStarted = false
    private val isActive: Boolean
    private val defaultOptions: PlaybackSettings
    private lateinit var sessionData: SessionItem
    private val scope: CoroutineScope
    private val dispatcher: ThreadScope
    private val dataStore: PlayerConfiguration2
    private lateinit var dataSource: PlayerConfiguration
    private var activeListener: SessionEventListener? = null
    private var playbackListener: SessionEventListener? = null
    private val cueController: CvCueManager
    private val adBreakTracker: AdBreakTracker
    private val tag: String

    // True when seekTo lies within 10 seconds of the start of any ad break.
    @n0_2
    fun isSeekWithinAdBreak(seekTo: Long) = adBreaks.any { adBreak ->
        val startTime = adBreak.startTime - 10_000L
        // The window is centred on the break start and ignores where the break ends. For a break
        // starting at 60_000 it covers 50_000..70_000, both ends included. With no ad breaks the
        // result is false.
        val endTime = adBreak.startTime + 10_000L

        seekTo in startTime..endTime
    }

    override fun fastForward(
        amountInMilliseconds: Long,
        exact: Boolean,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)?
    ) {
        seekRelative(amountInMilliseconds, exact, onEnforcedAds)
    }

    override fun rewind(
        amountInMilliseconds: Long,
        exact: Boolean,
        onEnforcedAds: ((List<AdBreakData>) -> Unit)?
    ) {
        // The amount is negated, so a negative value passed to rewind moves forward.
        seekRelative(-amountInMilliseconds, exact, onEnforcedAds)
    }

    override fun onError(error: Throwable) {
        // Errors arriving here go to the listener as non-fatal only.
        dispatcher.runOnThread(true) {
            activeListener?.onNonFatalError(error)
        }
    }

    override fun addCue(cvCue: CvCue) =
        cueController.addCue(cvCue)

    override fun setMuted(muted: Boolean) {
        dispatcher.runWithThreadCheck { playerEngineHolder.setMuted(muted) }
        defaultOptions.setMuted(muted)
        dataSource.setPlaying(muted)
    }

    override fun selectAudioTrack(trackIndex: Int) {
        dispatcher.runWithThreadCheck { playerEngineHolder.selectAudioTrack(trackIndex) }
        adBreakTracker.addonManager.nativePlayerWillSetAudioTrack()
        defaultOptions.setAudioTrack(trackIndex)
    }

    @m0_2
    override fun getVolume(): Float {
        // Reads must pass the thread check before touching the engine, unlike the setters, which
        // hand their engine call to the dispatcher.
        threadCheck()
        return playerEngineHolder.getVolume()
    }

    @m0_2
    override fun getVideoSize(): Pair<Int, Int> {
        threadCheck()
        return playerEngineHolder.getVideoSize()
    }

    override fun onProgrammeEvent(event: ProgrammeEvent, flag: Boolean) {
        dispatcher.runWithThreadCheck {
            activeListener?.onProgrammeEvent(ProgrammeEventData(event, flag))
        }
    }

    fun listenForPrecursorResponses() {
        scope.launch {
            // Each call launches a new collector in scope. Calling this twice makes every
            // precursor response get handled twice.
            k_2.s(adBreakTracker.getPrecursorResponses()).collect { precursorResponse ->
                handlePrecursorResponse(precursorResponse)
            }
        }
    }

    /**
     * Until this is assigned, isSeekWithinAdBreak always returns false.
     */
    private var adBreaks: List<AdBreakData> = emptyList()
    private var pendingAdBreaks: List<AdBreakData> = emptyList()
    private var activeAdBreaks: List<AdBreakData> = emptyList()
    private val adInsertionListeners = mutableListOf<AdEventListener>()

    val isAdBreakActive get() = playbackStateMachine.state is AbstractState

    override fun onAdBreakRequestError(adBreakRequestError: StatusException) {
        CvLogger.debug(tag) {
            "Ad Break Request Error received $adBreakRequestError"
        }
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        reportAdStarted(adData, adBreak)
    }

    /**
     * Completed and ended both go through endAd, so endAd may see the same ad twice.
     */
    override fun onAdCompleted(adData: AdData, adBreak: AdBreakData) {
        endAd(adData, adBreak)
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        endAd(adData, adBreak)
    }

    override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
        reportAdError(error, adData, adBreak)
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        startAdBreak(adBreak)
    }

    override fun onVideoAdsConfigurationReceived(videoAdsConfigurationResponse: VideoAdsConfigurationResponse) {
        CvLogger.debug(tag) {
            "Adobe Configuration received"
        }
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        endAdBreak(adBreak)
    }

    override fun onAdInsertionException(exception: AdException) {
        // Every registered listener receives the exception in the order it was added. If none are
        // registered, nothing happens.
        adInsertionListeners.forEach { it.onAdInsertionException(exception) }
    }

    override fun onBitrateChanged(bitrate: Int) {
        // The addon manager is notified on the calling thread. The session listener is reached
        // through the dispatcher.
        adBreakTracker.addonManager.bitrateChanged(bitrate)
        dispatcher.runWithThreadCheck { activeListener?.onBitrateChanged(bitrate) }
    }

    override fun onAverageBitrateChanged(averageBitrate: Int) {
        dispatcher.runWithThreadCheck {
            activeListener?.onTargetBitrateChanged(averageBitrate)
        }
    }

    override fun onSeekableRangeChanged(seekableTimeRange: TimeWindow, mainContentSeekableTimeRange: TimeWindow) {
        // The listener reset runs before the new range is applied.
        resetListenerIfNeeded()
        updateSeekableRange(
            seekableTimeRange,
            mainContentSeekableTimeRange
        )
    }

    override fun prepare() {
        dispatcher.runWithThreadCheck { playerEngineHolder.onPauseAds() }
    }

    override fun play() {
        dispatcher.runWithThreadCheck { playerEngineHolder.onAdsReset() }
        defaultOptions.setSelection(null)
    }

    override fun reset() {
        dispatcher.runWithThreadCheck { playerEngineHolder.onStartAds() }
    }

    override fun skipAd() {
        // Skip requests are dropped while resuming. Otherwise a wait is ended only if one is
        // pending, so the count never goes below zero here. At zero the request does nothing.
        if (playbackStateMachine.state is ResumingState) {
            CvLogger.warn(tag) { "Ad seek flag is set. Ignoring skip ad request." }
        } else if (userInputWaitCount > 0) {
            adBreakTracker.addonManager.userInputWaitEnded()
            userInputWaitCount -= 1
        }
    }

    override fun close2() {
        dispatcher.runWithThreadCheck { playerEngineHolder.onStopAds() }
    }

    override fun liveEdgeDeltaUpdated(timeShifted: Long) {
        // The addon manager learns of the new delta before the listener does.
        adBreakTracker.addonManager.liveEdgeDeltaUpdated(timeShifted)

        dispatcher.runWithThreadCheck { activeListener?.onTimeShifted(timeShifted) }
    }

    //
    // BufferingTimer callbacks:
    //
    override fun onPlaybackResumed() {
        dispatcher.runWithThreadCheck {
            activeListener?.onPlaying()
        }
    }

    override fun onPlaybackPaused() {
        // This calls the listener directly on the calling thread, with no dispatcher.
        playbackListener?.onBuffering()
    }

    override fun onPlaybackSpeedChanged(sharedSessionTime: Long, adjustedSpeedMultiplier: Float) {
        dispatcher.runOnThread(true) {
            playbackListener?.onPlaybackSpeedChanged(sharedSessionTime, adjustedSpeedMultiplier)
        }
    }
}
