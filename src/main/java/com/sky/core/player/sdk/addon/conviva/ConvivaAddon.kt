/*
 * Turns player-session callbacks into calls on a ConvivaAnalyticsTracker. Lifecycle hooks
 * initialize and release the tracker, and player-state callbacks are mapped to PlayerState values.
 * Ad, track, error and metadata callbacks become events or content info. Most payloads come from
 * the inherited `metadata` provider rather than from the callback arguments. A small mutable state
 * is shared across callbacks: the session loading state, the ad-break and per-ad flags, the last
 * ad position and the last ad metadata. Correct reports therefore depend on the host calling break
 * start before ad start and position updates, and pause/play in playback order.
 */
package com.sky.core.player.sdk.addon.conviva

import com.sky.core.player.addon.common.ReasonedValue
import com.sky.core.player.addon.common.data.track.AudioTrackMetadata
import com.sky.core.player.addon.common.data.track.SubtitleTrackMetadata
import com.sky.core.player.addon.common.data.track.TrackMetadata
import com.sky.core.player.addon.common.internal.util.formatDuration
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.addon.common.playout.PresentationMode
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.addon.metadata.BaseMetadataAddon
import com.sky.core.player.sdk.addon.metadata.PlaybackMetadataUpdater
import conviva.metadata.ConvivaMetadataProvider
import ads3.AdBreakData
import ads3.AdData
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import app.errors.AddonError
import app.errors.PlayerError
import app.errors.PlayerFailureException
import app.playback.EventError
import app.playback.TrackSelectionDecision
import app.playback.VideoStreamType
import startup.VideoStartUpTime
import player.PlayerState
import media.scte35.SpliceEvent
import strings.StringDecoder
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * @suppress
 */
internal class ConvivaAddon(
    private val analytics: ConvivaAnalyticsTracker,
    private val audioTrackWorkaround: AudioTrackChangeInducedBufferingWorkaround,
    metadataAdapter: @JvmSuppressWildcards PlaybackMetadataUpdater<ConvivaMetadataProvider>,
    private val reportTimedMetadata: Boolean
) : BaseMetadataAddon<ConvivaMetadataProvider, PlaybackMetadataUpdater<ConvivaMetadataProvider>>(metadataAdapter) {

    /**
     * Stays Loading until the first play or pause. A pause while Loading moves it to AutoPaused.
     * The first play moves it to Loaded, and from then on pause and play only report player
     * states.
     */
    private var state: SessionState = SessionState.Loading
    private var lastPlayheadTime = 0L

    enum class SessionState {
        Loading, AutoPaused, Loaded
    }

    /**
     * True between onReportAdBreakStarted and onAdBreakEnded. It changes how the first pause,
     * fatal errors and warnings are reported.
     */
    private var inAdBreak = false
    /**
     * The per-ad flags are cleared together by resetAdState at every ad and break boundary and on
     * ad errors. This one keeps reportAdStart to at most one call per ad.
     */
    private var adPositionReported = false
    private var adStarted = false
    /**
     * Null means no position has been seen yet for the current ad, so the next update is only
     * recorded.
     */
    private var lastAdPosition: Long? = null
    private var seeking = false
    /**
     * The last ad metadata map passed to reportMetadataIfChanged, used to skip repeated
     * setContentInfo calls.
     */
    private var lastMetadata: Map<String, Any?>? = null
    /**
     * Each assignment goes through UserInputWaitingObserver, so a real change calls the tracker.
     */
    private var userInputWaiting by UserInputWaitingObserver(false, this)

    /**
     * Returns true for every stage and input.
     */
    override fun onPrefetch(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo
    ) = true

    override fun name(): String = StringDecoder.decode(37022)

    /**
     * The options map is forwarded unchanged as the event payload.
     */
    override fun onStartupOptionsChanged(options: Map<String, Any>) {
        analytics.sendEvent(ConvivaEvent.StartUpOptions.convivaName, options)
    }

    override fun onUserMetadataChanged(userMetadata: SessionTrackingData) {
        analytics.setContentInfo(metadata.streamMetadata)
    }

    /**
     * Acts only when metadata.failover is present. It reports a non-fatal player error and, if the
     * failover map is non-empty, replaces the content info with it.
     */
    override fun onAddonError(error: AddonError) {
        metadata.failover?.let {
            analytics.reportPlayerError(it.errorMsg, false)
            if (it.adsFailoverMetadata.isNotEmpty()) analytics.setContentInfo(it.adsFailoverMetadata)
        }
    }

    /**
     * Resolution only refreshes content info; no error is reported.
     */
    override fun onAddonErrorResolved(error: AddonError) {
        metadata.failover?.let {
            if (it.adsFailoverMetadata.isNotEmpty()) analytics.setContentInfo(it.adsFailoverMetadata)
        }
    }

    /**
     * initialize comes first so that the later setter calls reach an initialized tracker. The
     * metrics provider is a lambda, so metadata.playerInfo is read each time the tracker invokes
     * it rather than once here.
     */
    override fun sessionWillStart(assetMetadata: AssetMetadata?) {
        analytics.initialize()
        analytics.setPlayerMetricsProvider { metadata.playerInfo }
        analytics.reportAdSkipped()
        analytics.setPlayerInfo(metadata.contentMetadata)
        analytics.initializeContentInfo(metadata.streamMetadata)
    }

    override fun sessionWillRetry(error: PlayerError) {
        // The error is copied as non-fatal and routed through nativePlayerDidError, so diagnostics
        // for it are reported before the retry event. The map carries only its error code.
        val retryMap = mapOf(StringDecoder.decode(37080) to error.copy(isFatal = false).also { nativePlayerDidError(it) }.errorCode)
        analytics.sendEvent(StringDecoder.decode(37081), retryMap)
    }

    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: VideoStreamType
    ) {
        // After a retry, content info is refreshed before an event with an empty payload is sent.
        analytics.setContentInfo(metadata.streamMetadata)
        analytics.sendEvent(StringDecoder.decode(37079), emptyMap())
    }

    override fun sessionWillEnd() {
        // Ends any open ad report before one of the terminal callbacks below releases the tracker.
        analytics.reportAdEnd()
    }

    /**
     * Natural end, kill and error all release the tracker in the same way.
     */
    override fun onSessionEndAfterContentFinished() = analytics.release()

    override fun onSessionKilled() = analytics.release()

    override fun onSessionErrored() = analytics.release()

    override fun onPositionDiscontinuity(reason: String?) {
        val discontinuityMap = mutableMapOf<String, String>()
        // With a null reason the event is still sent, with an empty map.
        reason?.let { discontinuityMap[StringDecoder.decode(37059)] = it }
        analytics.sendEvent(ConvivaEvent.Discontinuity.convivaName, discontinuityMap)
    }

    override fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>) {
        // associate keeps the last entry for a repeated name, so two timings with the same name
        // produce one key holding the later duration.
        val timeMap = times.associate { it.name to it.durationMs.formatDuration() }
        analytics.sendEvent(ConvivaEvent.VideoStartUpTime.convivaName, timeMap)
    }

    override fun onTimedMetaData(timedMetaData: PlaybackTags) {
        if (reportTimedMetadata) {
            // Skips missing or blank values. find returns the first ignored key that the value
            // does not start with (case-sensitive), and the event is sent only if there is one.
            // With a single prefix P, the value "Pabc" gives null and is dropped, while "Qabc"
            // gives P and is sent. The payload is the whole tag map copied into a new map.
            timedMetaData.getString(StringDecoder.decode(37068))
                ?.takeIf { it.isNotBlank() }
                ?.let { metadataValue ->
                    val metadataKey = ignoredMetadataKeys.find { !metadataValue.startsWith(it, false) }
                    if (metadataKey != null) {
                        val ignoreMap = mutableMapOf<String, Any>().apply { putAll(timedMetaData.tags) }
                        analytics.sendEvent(ConvivaEvent.TimedMetadata.convivaName, ignoreMap)
                    }
                }
        }
    }

    override fun onStartupMilestone(milestone: EventError) {
        // The when covers four milestone types, each mapped to its own event. The milestone
        // message is sent under one key.
        val event: ConvivaEvent = when (milestone) {
            is EventError.OvpRequestMilestone -> ConvivaEvent.PlayoutRequested
            is EventError.AdsRequestMilestone -> ConvivaEvent.FetchedAds
            is EventError.PlayerEngineMilestone -> ConvivaEvent.PlayerInitialized
            is EventError.DrmMilestone -> ConvivaEvent.DRM
        }
        analytics.sendEvent(event.convivaName, mapOf(StringDecoder.decode(37065) to milestone.message))
    }

    override fun onVideoQualityCapApplied(event: ReasonedValue) {
        // Value and reason go under two keys. The requested variant below differs only in its keys
        // and event.
        val capAppliedMap = mutableMapOf<String, Any>().apply {
            put(StringDecoder.decode(37070), event.value)
            put(StringDecoder.decode(37071), event.reason)
        }
        analytics.sendEvent(ConvivaEvent.BitrateCapApplied.convivaName, capAppliedMap)
    }

    override fun onVideoQualityCapRequested(event: ReasonedValue) {
        val capRequestedMap = mutableMapOf<String, Any>().apply {
            put(StringDecoder.decode(37073), event.value)
            put(StringDecoder.decode(37074), event.reason)
        }
        analytics.sendEvent(ConvivaEvent.BitrateCapRequested.convivaName, capRequestedMap)
    }

    override fun onDeviceHealthUpdate(deviceHealth: PlayerMetrics) {
        // The payload is metadata.customTags; nothing is sent when it is null.
        metadata.customTags?.let {
            analytics.sendEvent(ConvivaEvent.DeviceHealth.convivaName, it)
        }
    }

    override fun onExternalPlaybackStarted(screen: PresentationMode) {
        // Start and end of external playback both send metadata.pendingEvent, destructured into
        // event and payload. Nothing is sent when it is null.
        metadata.pendingEvent?.let { (event, eventMap) ->
            analytics.sendEvent(event.convivaName, eventMap)
        }
    }

    override fun onExternalPlaybackEnded(screen: PresentationMode) {
        metadata.pendingEvent?.let { (event, eventMap) ->
            analytics.sendEvent(event.convivaName, eventMap)
        }
    }

    override fun reportPlayerNetworkAccessEvent(reportedMetrics: Map<String, Any>) {
        analytics.sendEvent(ConvivaEvent.PlayerNetworkAccessEvent.convivaName, reportedMetrics)
    }

    override fun onPlayoutResponse(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) {
        analytics.setContentInfo(metadata.streamMetadata)
    }

    override fun onVacResponse(vacResponse: VideoAdsConfigurationResponse) {
        analytics.setAdConfig(metadata.adsMetadata)
    }

    override fun onBookmarkSet(positionInMs: Long?) {
        // A null position becomes the string "null" through toString.
        val map = mapOf(StringDecoder.decode(37049) to positionInMs.toString())
        analytics.sendEvent(ConvivaEvent.Bookmark.convivaName, map)
    }

    override fun onDurationChanged(durationInMilliseconds: Long) {
        // Pushes clientMetadata from the provider; the new duration value itself is not sent.
        analytics.setContentInfo(metadata.clientMetadata)
    }

    override fun onAudioTrackChanged(audioTrack: TrackMetadata) {
        // Ad metadata is pushed only when it differs from the last map, then the track event
        // follows.
        reportMetadataIfChanged(metadata.adMetadata)
        reportTrackChanged(audioTrack)
    }

    override fun onTextTrackChanged(textTrack: TrackMetadata?) {
        reportMetadataIfChanged(metadata.adMetadata)
        // A null track sends a fixed "cleared" key/value pair instead of track details.
        if (textTrack == null) {
            reportTextTrackCleared()
        } else {
            reportTrackChanged(textTrack)
        }
    }

    override fun onAdaptiveTrackSelectionInfoChanged(info: TrackSelectionDecision) {
        analytics.sendEvent(ConvivaEvent.AdaptiveTrackSelectionChanged.convivaName, metadata.sessionMetadata)
    }

    override fun onEndOfEventMarkerReceived(markerPositionInMillis: Long) {
        // Sent only when timed-metadata reporting is on: one fixed pair plus the marker position.
        if (reportTimedMetadata) {
            analytics.sendEvent(
                ConvivaEvent.TimedMetadata.convivaName, mapOf(
                    StringDecoder.decode(37054) to StringDecoder.decode(37055),
                    StringDecoder.decode(37056) to markerPositionInMillis
                )
            )
        }
    }

    override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData) {
        // Reports the provider's playback error if any, then clears the per-ad flags. inAdBreak is
        // left unchanged.
        metadata.playbackError?.let { reportError(it) }
        resetAdState()
    }

    /**
     * The end position is placement plus duration: placement 1000 and duration 30000 give 31000. A
     * missing break number is sent as -1.
     */
    override fun onAdCueProcessed(adCue: SpliceEvent) {
        analytics.sendEvent(
            ConvivaEvent.AdCue.convivaName, mapOf(
                Pair<String, Any>(StringDecoder.decode(37031), adCue.placementPosition),
                Pair<String, Any>(StringDecoder.decode(37032), adCue.messageType.name),
                Pair<String, Any>(StringDecoder.decode(37033), adCue.id),
                Pair<String, Any>(StringDecoder.decode(37034), adCue.duration),
                Pair<String, Any>(StringDecoder.decode(37035), adCue.placementPosition + adCue.duration),
                Pair<String, Any>(StringDecoder.decode(37036), adCue.adBreakNumber ?: -1),
                Pair<String, Any>(StringDecoder.decode(37037), adCue.cue)
            )
        )
    }

    override fun onLiveEdgeDelta(liveEdgeDelta: Long) {
        analytics.sendEvent(ConvivaEvent.LiveOffset.convivaName, mapOf(StringDecoder.decode(37017) to liveEdgeDelta))
    }

    /**
     * For a linear stream with an empty break, playback is restarted before the break is reported.
     * A non-empty break is only reported. A non-linear empty break reports nothing.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        resetAdState()
        inAdBreak = false
        if (metadata.playbackType.isLinear() && adBreak.ads.isEmpty()) {
            analytics.startPlayback()
            analytics.reportAdBreak(adBreak)
        } else if (adBreak.ads.isNotEmpty()) {
            analytics.reportAdBreak(adBreak)
        }
    }

    /**
     * Mirrors onAdBreakEnded. A linear empty break also gets an immediate ad start using
     * deviceMetadata. A non-linear empty break reports nothing.
     */
    override fun onReportAdBreakStarted(adBreak: AdBreakData) {
        resetAdState()
        inAdBreak = true
        if (metadata.playbackType.isLinear() && adBreak.ads.isEmpty()) {
            analytics.reportAdBreakStart(adBreak)
            analytics.reportAdStart(metadata.deviceMetadata)
        } else if (adBreak.ads.isNotEmpty()) {
            analytics.reportAdBreakStart(adBreak)
        }
    }

    override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {
        // Clearing first and then setting adStarted lets onAdPositionUpdate begin fresh tracking
        // for this ad.
        resetAdState()
        adStarted = true
        analytics.reportAdProgress(metadata.deviceMetadata)
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {
        // Playback is reported as resumed before the per-ad flags are cleared.
        analytics.startPlayback()
        resetAdState()
    }

    @Deprecated("this method has been replaced by onReportAdBreakStarted")
    override fun onAdBreakStarted(adBreak: AdBreakData) {
        // No-op
    }

    @Deprecated("this method has been replaced by onReportAdStarted")
    override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        // No-op
    }

    override fun nativePlayerIsBuffering() = reportPlayerState(PlayerState.BUFFERING)

    /**
     * Only the first pause while Loading takes the special path. Inside an ad break it reports
     * PLAYING then PAUSED. Otherwise it sets userInputWaiting, which ends the tracker session
     * through the observer. Later pauses report PAUSED only.
     */
    override fun nativePlayerWillPause() {
        if (state == SessionState.Loading) {
            if (inAdBreak) {
                reportPlayerState(PlayerState.PLAYING)
                reportPlayerState(PlayerState.PAUSED)
            } else {
                userInputWaiting = true
            }
            state = SessionState.AutoPaused
        } else {
            reportPlayerState(PlayerState.PAUSED)
        }
    }

    override fun nativePlayerWillPlay() {
        // Leaving AutoPaused outside an ad break clears userInputWaiting, which triggers
        // reportPlaybackPaused through the observer. PLAYING is reported on every call.
        if (state != SessionState.Loaded) {
            if (state == SessionState.AutoPaused && !inAdBreak) {
                userInputWaiting = false
            }
            state = SessionState.Loaded
        }
        reportPlayerState(PlayerState.PLAYING)
    }

    override fun nativePlayerWillSetAudioTrack() {
        audioTrackWorkaround.onNativePlayerWillSetAudioTrack()
    }

    override fun nativePlayerWillStop() {
        reportPlayerState(PlayerState.STOPPED)
    }

    override fun nativePlayerWillSeek(positionInMs: Long) {
        // The target is sent with updatePosition before the seek and with setPlaybackPosition
        // after it, in nativePlayerDidSeek.
        seeking = true
        analytics.updatePosition(positionInMs)
    }

    override fun nativePlayerDidSeek(positionInMs: Long) {
        seeking = false
        analytics.setPlaybackPosition(positionInMs)
    }

    override fun nativePlayerDidError(error: PlayerError): PlayerError {
        // Without provider error metadata nothing is reported. Otherwise diagnostics are always
        // reported, and a fatal error inside an ad break is also reported as an ad error. The
        // input error is always returned unchanged.
        val errorMetadata = metadata.playbackError ?: return error
        if (inAdBreak && error.isFatalError) {
            reportError(errorMetadata)
        }
        reportDiagnostics(errorMetadata)
        return error
    }

    override fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: PlayerError) {
        // A CDN switch reports diagnostics only, not an ad error.
        metadata.playbackError?.let { reportDiagnostics(it) }
    }

    override fun nativePlayerDidWarning(warning: PlayerFailureException) {
        // The cause's stack trace is used when there is one, otherwise a fixed constant. Inside an
        // ad break the warning goes through sendCustomEvent instead of sendEvent.
        val params = mapOf(
            StringDecoder.decode(37027) to warning.message,
            StringDecoder.decode(37026) to (warning.cause?.stackTraceToString() ?: StringDecoder.decode(37025))
        )
        if (inAdBreak) {
            analytics.sendCustomEvent(ConvivaEvent.Warning.convivaName, params)
        } else {
            analytics.sendEvent(ConvivaEvent.Warning.convivaName, params)
        }
    }

    /**
     * Each prefetch stage change refreshes content info from the provider.
     */
    override fun updatePrefetchStage(prefetchStage: InitialisationState) {
        analytics.setContentInfo(metadata.streamMetadata)
    }

    override fun userAgentDidChange(userAgent: String) {
        val map = mapOf(StringDecoder.decode(37083) to userAgent)
        analytics.sendEvent(ConvivaEvent.UserAgentChanged.convivaName, map)
    }

    override fun userInputWaitStarted() {
        userInputWaiting = true
    }

    override fun onDroppedFrames(droppedFrames: Int) {
        // The provider's dropped-frame value is reported; the count argument is not read.
        analytics.reportDroppedFrames(metadata.droppedFrames)
    }

    override fun bitrateChanged(bitrateBps: Int) {
        analytics.setBitrate(metadata.bitrate)
    }

    /**
     * Ignored until onReportAdStarted sets adStarted. The ad start is reported at the first
     * position that differs from the previous one. Updates of 0, 0 and 500 report it at 500, then
     * never again until resetAdState.
     */
    override fun onAdPositionUpdate(
        adPosition: Long,
        adBreakPosition: Long,
        adData: AdData,
        adBreak: AdBreakData
    ) {
        if (adStarted) {
            if (!adPositionReported) {
                val localAdPosition = lastAdPosition
                if (localAdPosition != null && localAdPosition != adPosition) {
                    adPositionReported = true
                    analytics.reportAdStart(metadata.deviceMetadata)
                }
            }
            lastAdPosition = adPosition
        }
    }

    override fun userInputWaitEnded() {
        userInputWaiting = false
    }

    override fun frameRateChanged(frameRate: Float) {
        analytics.setMetadata(StringDecoder.decode(37018), metadata.frameRate)
    }

    override fun onCurrentTimeUpdated(currentTimeInMillis: Long) {
        // Stores the time and hands it to the buffering workaround before the timestamp metadata
        // is set.
        lastPlayheadTime = currentTimeInMillis
        audioTrackWorkaround.position = currentTimeInMillis
        analytics.setMetadata(StringDecoder.decode(37075), metadata.timestamp)
    }

    private fun reportError(errorMetadata: ConvivaMetadataProvider.PlaybackError) {
        analytics.reportError(errorMetadata.errorMsg, metadata.deviceMetadata)
    }

    /**
     * Muted errors produce no reports. Otherwise the order is error metadata as content info, then
     * an optional diagnostics event, then the player error with its fatal flag.
     */
    private fun reportDiagnostics(playbackError: ConvivaMetadataProvider.PlaybackError) {
        if (playbackError.isMuted) {
            return
        } else {
            analytics.setContentInfo(playbackError.errorMetadata)
            playbackError.diagnostics?.let { diagnosticInfo ->
                analytics.sendEvent(
                    ConvivaEvent.Diagnostics.convivaName,
                    mapOf(
                        StringDecoder.decode(37012) to diagnosticInfo.isTransient,
                        StringDecoder.decode(37013) to diagnosticInfo.isRecoverable,
                        StringDecoder.decode(37014) to diagnosticInfo.info
                    )
                )
            }
            analytics.reportPlayerError(playbackError.errorMsg, playbackError.isFatal)
        }
    }

    private fun reportPlayerState(state: PlayerState) {
        // The workaround sees every state change before the tracker does.
        audioTrackWorkaround.onPlayerStateChanged(state)
        analytics.setPlayerState(state.toPlayerStateName())
    }

    private fun resetAdState() {
        adPositionReported = false
        adStarted = false
        lastAdPosition = null
    }

    private fun reportTextTrackCleared() {
        analytics.sendEvent(
            ConvivaEvent.TextTrackChanged.convivaName, mapOf(
                StringDecoder.decode(37010) to StringDecoder.decode(37011)
            )
        )
    }

    /**
     * Null tracks send nothing; subtitle and audio tracks each map to their own event.
     */
    private fun reportTrackChanged(track: TrackMetadata?) {
        if (track != null) {
            val event = when (track) {
                is SubtitleTrackMetadata -> ConvivaEvent.TextTrackChanged
                is AudioTrackMetadata -> ConvivaEvent.AudioTrackChanged
            }
            analytics.sendEvent(event.convivaName, track.toMap())
        }
    }

    /**
     * Null or empty maps are not reported but still overwrite lastMetadata. The sequence A, null,
     * A therefore reports A twice.
     */
    private fun reportMetadataIfChanged(newValue: Map<String, Any?>?) {
        if (!newValue.isNullOrEmpty() && newValue != lastMetadata) {
            analytics.setContentInfo(newValue)
        }
        lastMetadata = newValue
    }

    private class UserInputWaitingObserver(
        default: Boolean,
        private val addon: ConvivaAddon
    ) :
        ObservableProperty<Boolean>(default) {
        /**
         * Acts only on real transitions: true ends the tracker session and false reports a pause.
         * Assigning the same value again does nothing.
         */
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (newValue != oldValue) {
                if (newValue) {
                    addon.analytics.endSession()
                } else {
                    addon.analytics.reportPlaybackPaused()
                }
            }
        }
    }

    internal companion object {
        @JvmField
        val PLATFORM_NAME: String? = null
        @JvmField
        val SDK_VERSION: String? = null
        @JvmField
        val TAG: String? = null

        init {
            // Fills the encoded string constants of this class
            StringDecoder.loadConstants(ConvivaAddon::class.java, 602)
        }

        /**
         * Companion initializers run in textual order, so this list is decoded after the init
         * block's loadConstants call. Its single entry is the prefix checked in onTimedMetaData.
         */
        private val ignoredMetadataKeys = listOf(StringDecoder.decode(37006))
    }
}
