package com.sky.core.player.sdk.sessionController

import ads.AdBreakData
import ads.AdBreakDataHolder
import ads.AdBreakSource
import ads3.AdData
import ads.ManifestAdData
import ads.TrackedAdBreak
import ads.WatchedState
import android.app.Activity
import callbacks.SessionControllerListener
import com.comcast.helio.subscription.Q_2
import com.sky.core.player.addon.common.AddonEventListener
import com.sky.core.player.addon.common.util.AdBreakUtils
import com.sky.core.player.sdk.common.AdBreakType
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.common.isPositionBeforeAdBreak
import com.sky.core.player.sdk.common.isPositionInAdBreak
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.cvcue.CvCueTriggerListener
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.log.LogEntry
import com.sky.core.player.sdk.playerEngine.playerBase.AdPlaybackListener
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.sessionController.fsm.StateMachine
import com.sky.core.player.sdk.trackselection.InternalQualityCapType
import com.sky.core.player.sdk.trackselection.QualityCap
import com.sky.core.player.sdk.util.ThreadScope
import app.error.ErrorCodeBuilder
import app.error.PlayerException
import errors.PlayerWarning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.instance

class SessionControllerImpl : SessionController2, PlayerEventListener, AddonManagerAction.Listener,
    AddonEventListener, CvCueTriggerListener {

    private var inAdBreak: Boolean = false

    private var hasPendingAdBreaks: Boolean = false

    private var manifestAdsDataHandled: Boolean = false

    private var sessionData: SessionItem

    private var eventListener: SessionEventListener? = null

    private val di: DI

    private val scope: CoroutineScope

    private val session: SessionController3

    private val logTag: String

    private var adBreaks: List<AdBreakData>

    private var pendingAdBreaks: List<AdBreakData>

    private val listeners: MutableList<SessionControllerListener>

    private val trackedAdBreaks: List<TrackedAdBreak>

    private val dispatcher: ThreadScope

    private val cvCueTriggerController: CvCueTriggerController by di.instance()

    private val playbackStateMachine: StateMachine by di.instance()

    private val activity: Activity by di.instance()

    private val unwatchedAdBreakPromptEnabled: Boolean

    private fun onPinSet(pin: String, isPinOverride: Boolean) {
        // The cast expects sessionData to be a ContentPlaybackRequest; any other SessionItem
        // throws here. The new pin and override flag are stored on the request so the restarted
        // session carries them.
        sessionData = (sessionData as ContentPlaybackRequest).copy(pin = pin, isPinOverride = isPinOverride)
        playbackStateMachine.state.reset()
        // The session starts in a coroutine, so this method returns before startSession runs. The
        // context is built inside it, after the state reset above.
        scope.launch {
            session.startSession(
                sessionData,
                sessionContext = SessionContext(
                    playbackStateMachine.currentState,
                    startTimestamp,
                    sessionConfiguration.startMode,
                ),
                isPrefetch = false,
            )
        }
    }

    private fun getPlayerDuration(): Long {
        return getOrCreatePlayer().currentTimeInMilliseconds
    }

    private fun notifyPlayerWarning(error: PlayerWarning) {
        dispatcher.runWithThreadCheck {
            eventListener?.onPlayerWarning(error)
        }
    }

    private fun buildError(
        originalErrorCode: String,
        errorLastKnownPosition: Long? = null,
    ):
        String {
        val builder = ErrorCodeBuilder(originalErrorCode)

        // Set player state
        builder.withPlayerState(
            when {
                // Checks run in order: a playing ad break wins over both position checks, and the
                // main-content type applies only when none match.
                inAdBreak -> AdBreakType.Advert
                adBreaks.isPositionInAdBreak(
                    errorLastKnownPosition,
                    retryIntervalMilliseconds,
                ) -> AdBreakType.PreAdBreak

                adBreaks.isPositionBeforeAdBreak(
                    errorLastKnownPosition,
                    skipIntervalMilliseconds,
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
                // The VSF flag is set whenever playback is paused or not yet ready.
                it.isPaused || !it.isReady
            },
        )

        return builder.build()
    }

    // Offers the first unwatched ad break to the listener, unless an ad break is already playing.
    private fun promptForUnwatchedAdBreak() {
        // No prompt while the feature is off or an ad break is already playing.
        if (unwatchedAdBreakPromptEnabled && !inAdBreak) {
            // Only the first unwatched break in trackedAdBreaks order is offered; later ones wait
            // for another call.
            val unwatchedAdBreak = trackedAdBreaks.firstOrNull { it.watchedState == WatchedState.Unwatched }
            if (unwatchedAdBreak != null) {
                dispatcher.runWithThreadCheck {
                    eventListener?.onUnwatchedAdBreak(
                        UnwatchedAdBreakPrompt(
                            { playUnwatchedAdBreak(unwatchedAdBreak) },
                            if (unwatchedAdBreak.ads.isNotEmpty()) {
                                { skipUnwatchedAdBreak(unwatchedAdBreak) }
                            } else {
                                // A break with no ads gets no skip action, so the listener cannot
                                // offer skip for it.
                                null
                            },
                            { dismissUnwatchedAdBreak(unwatchedAdBreak) },
                        ),
                    )
                }
            }
        }
    }

    private fun handleError(error: PlayerException) {
        // The branch is chosen from the incoming error's isFatal flag, while the filtered error is
        // what gets passed on.
        val filteredError = applyFatalFilter(error)
        if (error.isFatal) {
            handleError2(filteredError)
        } else {
            reportSessionError(filteredError)
        }

    }

    /**
     * Returns a lambda so maxRetries is read on every call, not once when the limit is created.
     */
    private fun retryLimitFor(type: PlaybackType): () -> Int = { maxRetries(type) }

    private fun reportSessionError(error: PlayerException) {
        playbackStateMachine.onError(error)
        playbackStateMachine.reportError(error)
    }

    private val playbackMode: PlaybackTrigger?
        get() {
            // Ready-and-paused takes precedence over the journey context; requests that are not
            // ContentPlaybackRequest otherwise yield null.
            return if (playbackStateMachine.isReady && playbackStateMachine.isPaused) {
                PlaybackTrigger.VPF_RETRY
            } else {
                (sessionData as? ContentPlaybackRequest)?.journeyContext
            }
        }

    private fun retrySession(error: PlayerException) {
        dispatcher.runWithThreadCheck {
            // Position, ended state and playback range are read before the engine is detached and
            // the session closed below.
            val position = getDuration()
            playbackStateMachine.setBookmark(position)
            val ended = getEnded()
            val window = (getPlayer() as? AdPlaybackListener)?.playbackRange

            val finalError = applyFatalFilter(error, false)
            addonManager.sessionWillRetry(finalError.detail)

            readyForChild()
            setPlaybackEngine(null)

            playbackStateMachine.state.onRetry()

            eventListener?.onPlayoutEnded()

            setLastPosition(timeline.currentPosition())

            // The old session is closed and its progress ended before the new session data is
            // built and applied.
            session.close()

            sessionProgress.end(sessionData)

            val sessionData = createSessionData(error, position, ended, window)
            setPlaybackData(sessionData)

            (getOrCreatePlayer() as? AdPlaybackListener)?.applyOptions(sessionData)

            (dataSource as SessionDataSource).setSessionOptions(sessionData)
            session.setSessionOptions(sessionData)
            sessionProgress.start(sessionData)

            // Seeking state and pending triggers are cleared before the retry action is launched.
            setSeeking(seeking = false)
            triggerHub.clear()

            scope.launch {
                // The retry runs asynchronously, after this block has returned.
                RetrySessionAction(this@SessionControllerImpl).execute()
            }
        }
    }

    override fun clearPendingAdBreaks() {
        CvLogger.debug(logTag) { "Clearing pending ad breaks" }
        // Each unwatched pending break gets a start and end pair so addons see it closed; watched
        // breaks are skipped.
        AdBreakUtils.forEachMatching(pendingAdBreaks, { !it.isWatched }) { adBreak ->
            CvLogger.debug(logTag) { "Ending pending ad break $adBreak" }
            addonManager.onAdBreakStarted(adBreak)
            addonManager.onAdBreakEnded(adBreak)
        }
        // Local state is cleared only after the addons are notified; the listener hears last, via
        // the dispatcher.
        hasPendingAdBreaks = false
        pendingAdBreaks = emptyList()
        dispatcher.runWithThreadCheck {
            eventListener?.onPendingAdBreaksCleared()
        }
    }

    override fun forceSoftwareDecoding(state: Boolean) {
        // Enabling applies a 720 resolution cap under the forced-software-decoding type; disabling
        // passes null for that type.
        applyTrackCapability(
            if (state) QualityCap.Resolution(null, 720) else null,
            InternalQualityCapType.ForcedSoftwareDecoding,
        )
        selectDecoderCap(state)
    }

    override fun frameRateChanged(frameRate: Float) {
        session.addonManager.frameRateChanged(frameRate)
        dispatcher.runWithThreadCheck {
            eventListener?.frameRateChanged(frameRate)
        }
    }

    override fun getSessionLogs(): List<LogEntry> = getLogger().logs

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        endAdBreak(adBreak)
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        endAd(adData, adBreak)
    }

    override fun onAdBreakDataReceived(adBreakDataHolder: AdBreakDataHolder, adBreakSource: AdBreakSource) {
        handleAdBreakData(adBreakDataHolder, adBreakSource)
    }

    override fun onAdPositionUpdate(adPosition: Long, adBreakPosition: Long, adData: AdData, adBreak: AdBreakData) {
        updateAdPosition(adPosition, adBreakPosition, adData, adBreak)
    }

    override fun onPlayheadPositionChanged(currentTimeInMillis: Long, currentTimeWithoutSSAinMillis: Long) {
        handlePlayheadPositionChange(currentTimeInMillis, currentTimeWithoutSSAinMillis)
    }

    override fun getSessionLogMetadata(): String? = getLogger().metadata

    override fun seekStarted(position: Long, seekPositionInMilliseconds: Long) {
        playbackStateMachine.setBookmark(position)
        dispatcher.runWithThreadCheck {
            eventListener?.onSeekStarted(position)
        }
    }

    override fun removeListener(listener: SessionControllerListener) {
        // removeAll drops every entry equal to the listener, so one added twice is fully removed.
        listeners.removeAll { it == listener }
    }

    // Manifest ad data is forwarded to the addons only once per session.
    override fun onManifestAdsData(adData: List<Q_2>) {
        if (manifestAdsDataHandled) {
            return
        }
        // The flag is set before the addons are called, so later calls return early even if that
        // handling throws.
        manifestAdsDataHandled = true
        val manager = session.addonManager
        manager.handleManifestAdsData(adData.map { ManifestAdData(it.i(), it.j(), it.h(), it.g()) })
    }

    override fun nativePlayerVolumeDidChange(volume: Float) {
        session.addonManager.nativePlayerVolumeDidChange(volume)
    }
}
