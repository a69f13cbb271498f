package com.sky.core.player.sdk.sessionController

import ads3.AdBreakData
import ads3.AdData
import ads3.ManifestSource
import aderrors.AdError
import aderrors.PlayerWarning
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.DeviceContext
import com.sky.core.player.sdk.bookmark.BookmarkService
import com.sky.core.player.sdk.common.PlaybackState
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.data.PlaybackConfiguration
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionContext
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener
import com.sky.core.player.sdk.prefetch.ContentUrlProvider
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.trigger.PlayheadTriggerFactory
import com.sky.core.player.sdk.util.ThreadScope
import kotlinx.coroutines.CoroutineScope
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import playererrors.PlaybackError
import playererrors.PlayerError
import app.error.PlayerException
import playererrors.PlayerInitException
import app.download.PlayoutResponse
import playout.toCommonPlaybackType
import strings.StringDecoder

internal class SessionControllerImpl(
    private val di: DI,
    private val bookmarkLazy: Lazy<BookmarkService>,
    private val scope: CoroutineScope
) : SessionController, PlayerEventListener, SessionStateController.Listener, AddonCallbacks, CvCueManager {
    private var isLive: Boolean = false
    private val isLiveContent: Boolean

    private val dispatcher: ThreadScope
    private val listenerRegistry: SessionListenerRegistry
    private val logTag: String
    private val dataStore: PlaybackConfiguration
    private val addonManagerProvider: AddonManagerProvider

    private var sessionListener: SessionEventListener? = null
    private var assetDuration: Long? = null
    private var slot: PlayerConfiguration
    private val dataSource: SessionMetadata

    private var inAdBreak: Boolean = false
    private var autoPlay: Boolean? = null

    companion object

    private fun startPlayout(
        playoutResponse: PlayoutResponse,
        prefetchedItem: ContentUrlProvider? = null,
    ) {
        onPlaybackTypeChanged(playoutResponse.getPlaybackType())
        // Live handling needs both live content and platform support for this playback type and
        // slot.
        this.isLive = isLiveContent && SessionUtils.supportsLive(
            di,
            dataStore,
            toCommonPlaybackType(playoutResponse.getPlaybackType()),
            slot
        )

        try {
            val player = getOrCreatePlayer()
            player.removePlayerListener(this)
            player.loadAdBreak(
                playoutResponse,
                getAdBreaksForPlayback(),
                addonManagerProvider.addonManager.expectedTimedID3Tags,
                isLive,
                prefetchedItem,
                slot.playerSettings
            )
            val sessionData = playoutResponse.getSession()
            assetDuration = sessionData?.getPositionMs()
            val vodItem = buildSessionOptions(assetDuration, slot, getCurrentAdBreaks())
            // A null autoPlay falls back to the session options' own buffering flag to decide
            // whether to start playing.
            vodItem.playing = autoPlay ?: vodItem.isBuffering()
            player.open(vodItem)
        } catch (e: PlayerInitException) {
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

    private fun endAdBreak(adBreak: AdBreakData) {
        CvLogger.debug(logTag) { "endAdBreak" }
        val matchingAdBreak = findMatchingAdBreak(adBreak)
        // Addons hear of the break end only when it has ads, but the flag, addon manager and
        // player are updated either way.
        matchingAdBreak.takeIf { it.ads.isNotEmpty() }?.let { adBreakInfo ->
            dispatcher.runWithThreadCheck { this.forEachAddon { it.onAdBreakEnded(adBreakInfo) } }
        }
        this.inAdBreak = false
        addonManagerProvider.addonManager.onAdBreakEnded(matchingAdBreak)
        getOrCreatePlayer().onAdBreakEnded(matchingAdBreak)
        // The end trigger is added only when watched ad breaks are skipped, and only if the
        // factory returns one.
        if (this.shouldSkipWatchedAdBreaks()) {
            PlayheadTriggerFactory.toAdBreakEndTrigger(getOrCreatePlayer(), matchingAdBreak)?.let {
                getTriggerManager().addTrigger(it)
            }
        }
        // Listeners receive the full refreshed ad break list after every break end.
        forEachListener { listener ->
            listener.onAdBreakDataUpdated(this.getAdBreaksForPlayback())
        }
    }

    private fun startAdBreak(adBreak: AdBreakData) {
        CvLogger.debug(logTag) { "startAdBreak" }
        // While the seek target is behind, the break start is dropped entirely, so inAdBreak stays
        // unchanged and no addon hears of it.
        if (isSeekTargetBehind()) {
            CvLogger.warn(logTag) { "startAdBreak skipped" }
            return
        }

        adBreak.takeIf { it.ads.isNotEmpty() }?.let { adBreakInfo ->
            dispatcher.runWithThreadCheck {
                this.forEachAddon { it.onAdBreakStarted(adBreakInfo) }
            }
        }

        this.inAdBreak = true
        addonManagerProvider.addonManager.onAdBreakStarted(adBreak)
        getOrCreatePlayer().onAdBreakStarted(adBreak)
    }

    /**
     * The position is read on the dispatcher thread and converted to Int.
     */
    private fun getPlaybackPositionWindow(): Int = dispatcher.runSync { getPlaybackPosition().toInt() }

    private fun getAssetMetadata() = dataSource.assetMetadata

    private fun endAd(adData: AdData, adBreak: AdBreakData) {
        CvLogger.debug(logTag) { "endAd" }
        // With no ad break policy configured, the ad is passed on unchanged without being marked
        // watched.
        val isIgnoreStitchedAdsFlag = dataStore.adBreakPolicyConfiguration?.isIgnoreWatchedFlag() ?: true
        val adDataWithWatchedInfo = if (isIgnoreStitchedAdsFlag) adData else markAdWatchedInBreak(adData, adBreak)
        val matchingAdBreak = findMatchingAdBreak(adBreak)
        dispatcher.runWithThreadCheck {
            this.forEachAddon { it.onAdEnded(adDataWithWatchedInfo, matchingAdBreak) }
        }

        addonManagerProvider.addonManager.onAdEnded(adDataWithWatchedInfo, matchingAdBreak)
    }

    /**
     * The when has no else branch, so a new PlaybackState must be classified here before this
     * compiles.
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

    private fun reportAdError(cause: AdError, adData: AdData?, adBreak: AdBreakData) {
        CvLogger.debug(logTag) { "reportAdError" }
        dispatcher.runWithThreadCheck {
            this.forEachAddon { it.onAdError(cause, adData, findMatchingAdBreak(adBreak)) }
        }
        addonManagerProvider.addonManager.onAdError(cause, adData, findMatchingAdBreak(adBreak))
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

    private fun reportAdPosition(position: Long, duration: Long, adData: AdData, adBreak: AdBreakData) {
        dispatcher.runWithThreadCheck {
            this.forEachAddon { it.onAdPositionUpdate(position, duration, adData, adBreak) }
        }
        addonManagerProvider.addonManager.onAdPositionUpdate(position, duration, adData, adBreak)
    }

    private fun onSessionStateChanged(newState: MediaPlaybackState) {
        CvLogger.debug(logTag) { "onSessionStateChanged: $newState" }
        when (newState) {
            MediaPlaybackState.AddonManagerInitStart -> getStateMachine().startupMetrics.addonManagerInitStarted()
            MediaPlaybackState.MakingPlayoutRequest -> getStateMachine().startupMetrics.playoutRequestStarted()
            MediaPlaybackState.ActivatingDrm -> getStateMachine().startupMetrics.drmActivationStarted()
            MediaPlaybackState.FetchingAds -> getStateMachine().startupMetrics.adsFetchStarted()
            // The device context is updated only when an activity is available; otherwise this
            // state does nothing.
            MediaPlaybackState.AnalyticsAddonsStarted -> getActivity()?.let {
                val deviceContext = di.direct.instance<SessionContext, DeviceContext>(arg = SessionContext(it, dataStore))
                addonManagerProvider.addonManager.onUpdateDeviceContext(deviceContext)
            }
            else -> Unit
        }
    }

    private fun setSessionListener(newSessionListener: SessionEventListener?) {
        // The state machine and listener registry are given the same listener, and passing null
        // clears it in all three.
        this.sessionListener = newSessionListener
        getStateMachine().setSessionListener(newSessionListener)
        this.listenerRegistry.setSessionListener(newSessionListener)
    }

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
        addonManagerProvider.addonManager.onAdStarted(adData, timeOfPlayheadInformed)
    }

    private fun handlePrefetchError(state: PrefetchState.Failed) {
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
        // Only the first empty break is checked. [ads, empty, ads] and [empty, ads] warn; [ads,
        // empty] does not, and a list of one break never warns.
        val firstEmptyIndex = adBreaks.indexOfFirst { it.ads.isEmpty() }

        val sizeGreaterThanOne = adBreaks.size > 1
        val hasAdBreaksWithAds = adBreaks.any { it.ads.isNotEmpty() }
        val hasEmptyAdBreak = firstEmptyIndex != -1
        val emptyAdBreakNotLast = firstEmptyIndex != adBreaks.size - 1

        if (sizeGreaterThanOne && hasAdBreaksWithAds) {
            if(hasEmptyAdBreak && emptyAdBreakNotLast){
                val message = StringDecoder.get(40505)
                addonManagerProvider.addonManager.nativePlayerDidWarning(PlayerWarning(message))

                CvLogger.warn(logTag) { "warnOnMultipleAdBreaks" }
            }
        }
    }

    private fun handleManifestAdBreaks(adBreakSource: ManifestSource) {
        // Preparing early happens only when the slot allows it and the breaks came from the
        // manifest.
        if (slot.prepareOnManifestAdBreaks && adBreakSource == ManifestSource.MANIFEST) {
            preparePlayer()
        }
    }

    private fun PlaybackError.mapErrorCode(): PlaybackError {
        val newErrorCode = getErrorCodeText(errorCode)

        // A subCode that is not a whole number maps to -1, so "12" gives 12 and "abc" gives -1.
        val newAuxCode = subCode.toIntOrNull() ?: -1
        return PlaybackError(newErrorCode, newAuxCode)
    }

    /**
     * The lambda reads isLive when it runs, not when it is created, so it logs the value at
     * logging time.
     */
    private fun playbackTypeMessage(type: PlaybackType): () -> String = {
        "Playback type: $type, live: $isLive"
    }
}
