package com.sky.core.player.sdk.sessionController

import androidx.annotation.m0_2
import ads3.AdBreakData
import ads3.AdData
import ads.AdOverlayView
import ads3.QuartileEvent
import config.Configuration
import app.error.HttpError
import app.error.PlayerException
import app.error.SimpleException
import insertion.AdInsertionListener
import app.playback.VideoStreamType
import app.errors.PlayerError
import app.download.PlaybackConfig
import app.download.PlayoutResponse
import playout.toCommonPlaybackType
import playout.toPlayoutContent
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.data.PlaybackOptions
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.TrackSelectionState
import com.sky.core.player.sdk.playerEngine.playerBase.ErrorListener
import com.sky.core.player.sdk.playerEngine.playerBase.Player
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.sessionController.fsm.ResumingState
import com.sky.core.player.sdk.trackselection.TrackSelectionController
import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SessionControllerImpl(
    private val trackSelector: TrackSelectionController,
) : SessionController,
    PlayerEventListener,
    CvCueManager,
    AddonCallbacks,
    BufferingTimer.Listener {
    private lateinit var dispatcher: ThreadScope
    private lateinit var scope: CoroutineScope
    private lateinit var jsonConfig: Configuration
    private lateinit var configuration: PlayerConfiguration
    private lateinit var dataCoordinator: DataCoordinator

    private lateinit var sessionData: SessionItem
    private var sessionListener: SessionEventListener? = null

    private lateinit var cueController: CvCueManager

    private var playerEngine: Player? = null

    private var isStarted = false
    private var isActive = false
    private var userInputWaitCount = 0

    private lateinit var adBreaks: List<AdBreakData>
    private lateinit var pendingAdBreaks: List<AdBreakData>
    private lateinit var allAdBreaks: List<AdBreakData>
    private var currentAdBreak: PlaybackConfig.AssetFormat? = null

    private var assetDuration: Long? = null
    private var bookmark: Long? = null
    private lateinit var bookmarkLazy: Lazy<*>
    private lateinit var sessionInfoStore: SessionMetadata

    private var inAdBreak2: Boolean = false

    private lateinit var logTag: String
    private var playbackEndMs: Long? = null
    private lateinit var adBreakItems: List<PlaybackConfig.Endpoint>
    private lateinit var triggerManager: Lazy<*>
    private lateinit var playbackOptions: PlaybackOptions
    private lateinit var sessionProgress: SessionProgress

    private val adInsertionListeners: MutableList<AdInsertionListener> = mutableListOf()

    override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
        reportAdError(error, adData, adBreak)
    }

    override fun onPositionDiscontinuity(reason: String?) {
        dataCoordinator.eventListener().onPositionDiscontinuity(reason)
    }

    override fun onSSAISessionReleased() {
        CvLogger.debug(logTag) { "SSAI Session Released." }

        // The released session drops all ad breaks; both lists now point to the same empty list.
        inAdBreak2 = true
        adBreaks = emptyList()
        pendingAdBreaks = adBreaks

        dataCoordinator.eventListener().onSSAISessionReleased()
        getOrCreatePlayer().play()

        dispatcher.runWithThreadCheck {
            forEachAddon { it.onSSAISessionReleased() }
        }
    }

    override fun onHttpError(httpErrorStatus: Int) {
        val errorCode = httpErrorStatus.toString()
        val exception = createException(errorCode)
        // The failure goes to whichever state is current, so that state decides how the HTTP
        // status is handled.
        getPlaybackStateMachine().getState().fail(HttpError(httpErrorStatus, exception))
    }

    override fun onAdaptiveTrackSelectionInfoChanged(info: TrackSelectionState) {
        dataCoordinator.eventListener().onAdaptiveTrackSelectionInfoChanged(info.toModel())
    }

    @m0_2
    fun onPlayoutResponse(response: PlayoutResponse) {
        val currentAdBreak = response.asset?.formatValue
        // The local name shadows the field; the field becomes null when the response has no asset.
        this.currentAdBreak = currentAdBreak

        // Queued events are drained into the logger only when the coordinator is enabled for this
        // session.
        if (dataCoordinator.isEnabled(sessionData)) {
            getLogger().drainEvents(dataCoordinator.pendingEvents())
        }

        // A missing asset or endpoint list leaves an empty list, so this lateinit is set after
        // every response.
        adBreakItems = response.asset?.endpointList.orEmpty()
        // The prefetch URL is resolved on the calling thread, before the coroutine is launched.
        val prefetchSegmentUrl = dataCoordinator.prefetchUrlProvider(sessionData)

        // Order matters: the prefetch finishes before startPlayback, and the retry report runs
        // only after playback has been started.
        scope.launch {
            handlePrefetchSegment(response, prefetchSegmentUrl)

            sessionProgress.startPlayback(
                sessionData,
                sessionInfoStore,
                createActionFactory(response.playbackType),
                EventForwarder()
            )
            // A paused machine means this response belongs to a retry, so playback jumps to the
            // live edge before the retry is reported.
            if (getFsm().isPaused()) {
                dispatcher.runWithThreadCheck {
                    getOrCreatePlayer().seekToLiveEdge()
                }

                // The stream type is VSF when the machine is not ready yet, and VPF when it is.
                val streamType = if (!getFsm().isReady()) {
                    VideoStreamType.VSF
                } else {
                    VideoStreamType.VPF
                }

                getAddonManager().sessionDidRetry(
                    toPlayoutContent(
                        response,
                        sessionData.playbackType
                    ), getMetadata(),
                    streamType
                )
            }
        }
    }

    override fun shouldSkipWatchedAdBreaks(): Boolean {
        val playbackType = toCommonPlaybackType(sessionData.playbackType)

        return dataCoordinator.eventListener()
            .shouldSkipWatchedAdBreaks(playbackType)
    }

    private inner class EventForwarder : EventDispatcher {

        override fun onSessionEnd() {
            getAddonManager().onPlayoutEnded(sessionData, playbackEndMs)

            dispatcher.runWithThreadCheck(false) {
                getActiveListener()?.onSessionEnd()
            }
            // Listeners hear about the end before the machine is marked as waiting for the user.
            getPlaybackStateMachine().setUserWaiting(true)
        }

        override fun onSessionStarted(asset: BoundedVolume) {
            getAddonManager().onPlayoutStarted(sessionData, asset.totalTime)

            dispatcher.runWithThreadCheck(false) {
                getActiveListener()?.onSessionStarted(asset)
            }
            getPlaybackStateMachine().setUserWaiting(false)
        }

        override fun onUpdateBookmark(position: Long, chromecastReceiverId: String?) {
            // The bookmark is saved only when the coordinator is enabled, but addons are told
            // about every update.
            if (dataCoordinator.isEnabled(sessionData)) {
                val businessGroup = sessionData.businessGroup
                val serviceKey = sessionData.serviceKey
                val timeZone = sessionInfoStore.timeZone

                dataCoordinator.eventListener().saveBookmark(businessGroup, position, serviceKey, timeZone, chromecastReceiverId)
            }
            getAddonManager().onBookMarkUpdated(position)
        }
    }

    override fun onEndOfEventMarkerReceived(bookmarkPositionMs: Long) {
        dispatcher.runWithThreadCheck {
            getAddonManager().onEndOfEventMarkerReceived(bookmarkPositionMs)
            getActiveListener()?.onEndOfEventMarkerReceived(bookmarkPositionMs)
        }
        // The waiting flag is set on the calling thread and does not wait for the dispatched
        // block.
        getPlaybackStateMachine().setUserWaiting(true)
    }

    override fun onTimedMetaData(playbackTags: PlaybackTags) {
        dispatcher.runWithThreadCheck {
            getAddonManager().onTimedMetaData(playbackTags)
            getActiveListener()?.onTimedMetaData(playbackTags)
        }
    }

    override fun enterBackground() {
        // Once resuming, no wait is logged and the counter stays unchanged, so userInputWaitCount
        // counts only waits reported as started.
        if (getPlaybackStateMachine().getState() is ResumingState) {
            CvLogger.warn(logTag) { "Unable to log user input wait: playback had already ended before entering background." }
            return
        }

        dataCoordinator.eventListener().userInputWaitStarted()
        userInputWaitCount++
    }

    /**
     * No advertising overlay views are provided.
     */
    override fun provideAdvertisingOverlayViews(): List<AdOverlayView> {
        return listOf()
    }

    override fun setVerticalOffset(verticalOffset: Int) {
        dispatcher.runWithThreadCheck {
            getPlayerEngineHolder().setSubtitleOffset(verticalOffset)
        }
    }

    override fun logPlayoutEvent(sessionId: String, eventName: String) {
        dispatcher.runWithThreadCheck {
            CvLogger.warn(logTag) { "Playback session=$sessionId, event=$eventName has reached VPF" }
        }
    }

    override fun onReportAdStarted(adData: AdData, adBreakData: AdBreakData) {
        dispatcher.runWithThreadCheck {
            getAddonManager().onReportAdStarted(adData, adBreakData)
        }
    }

    override fun onReportAdQuartileReached(
        quartileEvent: QuartileEvent,
        adData: AdData,
        breakData: AdBreakData,
    ) {
        dispatcher.runWithThreadCheck {
            getAddonManager().onReportAdQuartileReached(quartileEvent, adData, breakData)
        }
    }

    override fun onReportAdBreakStarted(adBreakData: AdBreakData) {
        dispatcher.runWithThreadCheck {
            getAddonManager().onReportAdBreakStarted(adBreakData)
        }
    }

    override fun onMaxBitrateChanged(maxBitrate: Int) {
        dispatcher.runWithThreadCheck {
            getActiveListener()?.onMaxBitrateChanged(maxBitrate)
        }
    }

    @m0_2
    override fun stop() {
        // Stopping is left to the current state's respond().
        getPlaybackStateMachine().getState().respond()
    }

    override fun resume() {
        dispatcher.runWithThreadCheck {
            // Autoplay is turned on before resuming, so playback continues once the engine is
            // ready.
            setAutoPlay(true)
            getPlayerEngineHolder().resume()
        }
    }

    override fun onDeviceHealth(metrics: PlayerMetrics) {
        dataCoordinator.eventListener().onDeviceHealthUpdate(metrics)

        dispatcher.runWithThreadCheck(true) {
            getPlaybackListener()?.onDeviceHealthChanged(metrics)
        }
    }

    override fun shutdown() {
        sessionProgress.setSessionItem(sessionData)

        // The engine stops calling this listener before playback is released, so callbacks cannot
        // arrive while teardown is in progress.
        playerEngine?.removePlayerListener(this)
        releasePlayback()

        // Guarded by the list's own lock, so a registration on another thread cannot interleave
        // with the clear.
        synchronized(adInsertionListeners) {
            adInsertionListeners.clear()
        }
        trackSelector.reset()

        dataCoordinator.close()
        getCvcue2().release()

        // Cancelling the scope here stops any coroutine still pending from onPlayoutResponse, so
        // startPlayback or a retry report cannot run after teardown.
        scope.coroutineContext.cancel()

        // The pause comes before the engine reference is cleared; once it is null,
        // getActivePlayer() has nothing to pause.
        dispatcher.runWithThreadCheck {
            getActivePlayer()?.pause()
            setPlayerEngine(null)

            getPlayerUi().videoContainer.removeAllViews()
            setKeepScreenOn(false)
        }

        getCvcue()?.stop()
        getCdnCapInstructions().stopPoll()
    }

    override fun startTimer(timeoutMs: Long, timerId: String) {
        // The seconds use integer division, so a 2500 ms timeout is logged as 2s.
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
}
