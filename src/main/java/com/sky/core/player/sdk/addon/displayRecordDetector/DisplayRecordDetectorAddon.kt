/*
 * Connects a display-capture detector to the player session lifecycle as a PlayerEventHandler,
 * handing the real work to a DisplayRecordDetectorWrapper obtained from the DI container. A
 * playout response calls wrapper.prepare(). Session start and device-context updates call
 * applyToDevice with the injected callbacks reference, but only when that reference exists. Each
 * of the three terminal session outcomes calls shutdown. Most other player callbacks are empty or
 * pass through to the interface's default implementation via super, so they add no behaviour of
 * their own.
 */
package com.sky.core.player.sdk.addon.displayRecordDetector

import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import ads3.AdBreakData
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.StreamVariant
import app.errors.AddonError
import app.errors.PlayerError
import app.errors.PlayerFailureException
import app.playback.EventError
import app.playback.TrackSelectionDecision
import app.playback.VideoStreamType
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.PlayerEventHandler
import com.sky.core.player.addon.common.ReasonedValue
import com.sky.core.player.addon.common.data.track.TrackMetadata
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.PlaybackConfig
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.addon.common.playout.PresentationMode
import com.sky.core.player.addon.common.playout.ScreenMode
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import java.lang.ref.WeakReference
import media.scte35.SpliceEvent
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull
import startup.VideoStartUpTime
import strings.StringDecoder

/**
 * This addon prevents the UX user from taking a display recording of the player UI.
 */
internal class DisplayRecordDetectorAddon(
    injector: CommonDi
) : PlayerEventHandler {
    /**
     * The expression body runs StringDecoder.decode again on every call rather than caching the
     * result.
     */
    override fun name(): String = StringDecoder.decode(9918)

    /**
     * Assigned once in init and never reassigned. When it is null, both applyToDevice call sites
     * are skipped and initialise returns false, so the addon does nothing.
     */
    private var delegate: WeakReference<out AddonCallbacks>?
    private val wrapper: DisplayRecordDetectorWrapper by injector.di.instance()

    init {
        // instanceOrNull yields null instead of throwing when the container has no matching
        // binding, which is what lets delegate stay nullable.
        this.delegate = injector.direct.instanceOrNull()
    }

    /**
     * Leaves the decision to the interface default, so this addon never vetoes loading by itself.
     */
    override fun canLoadPlayback(
        playbackConfig: PlaybackConfig,
        playoutResponseData: CommonPlayoutResponseData
    ): Boolean = super.canLoadPlayback(playbackConfig, playoutResponseData)

    /**
     * Passes no deviceContext, so the default of null is used. The implementation shown only acts
     * when a context is present, which means the window change actually happens through
     * setDeviceContext.
     */
    override fun sessionWillStart(assetMetadata: AssetMetadata?) {
        delegate?.let {
            wrapper.applyToDevice(it)
        }
    }

    /**
     * Teardown is left to the three terminal callbacks below, not to this pre-end notification.
     */
    override fun sessionWillEnd() {
        // no-op
    }

    /**
     * Natural completion, error and kill all lead to the same shutdown, so teardown does not
     * depend on how the session ended.
     */
    override fun onSessionEndAfterContentFinished() = wrapper.shutdown()
    override fun onSessionErrored() = wrapper.shutdown()
    override fun onSessionKilled() = wrapper.shutdown()

    /**
     * Always agrees to end, so this addon never holds a session open.
     */
    override fun shouldSessionEnd(): Boolean {
        return true
    }

    override fun onPlaybackLoad(playbackConfig: PlaybackConfig, playoutResponseData: CommonPlayoutResponseData) {
        super.onPlaybackLoad(playbackConfig, playoutResponseData)
    }

    /**
     * Contributes no server-side ad breaks. An empty list is returned rather than null.
     */
    override fun getSSAIAdverts(): List<AdBreakData> = listOf()

    override fun nativePlayerWillPlay() {}

    override fun nativePlayerIsBuffering() {}

    override fun nativePlayerWillPause() {}

    override fun nativePlayerWillStop() {}

    override fun nativePlayerWillSeek(seekPositionMilliseconds: Long) {}

    override fun nativePlayerDidSeek(seekPositionMilliseconds: Long) {}

    override fun nativePlayerWillSetAudioTrack() {}

    override fun nativePlayerVolumeDidChange(volume: Float) {}

    override fun onUserMetadataChanged(sessionTrackingData: SessionTrackingData) {
        super.onUserMetadataChanged(sessionTrackingData)
    }

    override fun onScreenStateChanged(screenMode: ScreenMode) {
        super.onScreenStateChanged(screenMode)
    }

    override fun skipCurrentAdBreak() {}

    override fun userInputWaitStarted() {}

    override fun userInputWaitEnded() {}

    /**
     * Asks the player to watch for no timed ID3 tags on this addon's behalf.
     */
    override fun getExpectedTimedID3Tags(): List<String> = listOf()

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {}

    fun onSeekCompleted(seekPositionMilliseconds: Long) {}

    fun onBitrateChanged(bitrate: Long) {}

    /**
     * This is the path that carries a real AddonConfig into the wrapper. With the implementation
     * shown, it is where the window flag gets set, provided delegate was resolved in init.
     */
    override fun setDeviceContext(deviceContext: AddonConfig) {
        delegate?.let {
            wrapper.applyToDevice(it, deviceContext)
        }
    }

    override fun onSSAISessionReleased() {
        // no-op
    }

    /**
     * Dropped-frame counts are ignored, because they have no bearing on capture blocking.
     */
    override fun onDroppedFrames(numberOfFrames: Int) {
        // no-op
    }

    override fun onDeviceHealthUpdate(playerMetrics: PlayerMetrics) {
        super.onDeviceHealthUpdate(playerMetrics)
    }

    override fun onVideoQualityCapRequested(value: ReasonedValue) {
        super.onVideoQualityCapRequested(value)
    }

    override fun onVideoQualityCapApplied(value: ReasonedValue) {
        super.onVideoQualityCapApplied(value)
    }

    override fun onTimedMetaData(tags: PlaybackTags) {
        super.onTimedMetaData(tags)
    }

    override fun bitrateChanged(bitrate: Int) {}

    override fun frameRateChanged(frameRate: Float) {}

    override fun videoSizeChanged(width: Int, height: Int) {}


    override fun onBookmarkSet(positionMilliseconds: Long?) {}

    fun onSegmentTime(positionMilliseconds: Long) {}

    override fun onEndOfEventMarkerReceived(positionMilliseconds: Long) {
        // no-op
    }

    fun onTimeshift(timeshiftSeconds: Long) {
        // no-op
    }

    override fun onPositionDiscontinuity(positionMilliseconds: String?) {}

    override fun onAddonError(addonErrorSource: AddonError) {
        super.onAddonError(addonErrorSource)
    }

    override fun onAddonErrorResolved(addonErrorSource: AddonError) {
        super.onAddonErrorResolved(addonErrorSource)
    }

    /**
     * Returns whatever the default produces, so this addon does not rewrite player errors.
     */
    override fun nativePlayerDidError(failureSource: PlayerError): PlayerError {
        return super.nativePlayerDidError(failureSource)
    }

    override fun nativePlayerDidWarning(warning: PlayerFailureException) {
        super.nativePlayerDidWarning(warning)
    }

    override fun sessionWillRetry(error: PlayerError) {
        super.sessionWillRetry(error)
    }

    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        videoStreamType: VideoStreamType
    ) {
        super.sessionDidRetry(playoutResponseData, assetMetadata, videoStreamType)
    }

    override fun sessionFailedToRetry(error: PlayerError) {
        super.sessionFailedToRetry(error)
    }

    override fun onAdCueProcessed(event: SpliceEvent) {
        super.onAdCueProcessed(event)
    }

    override fun onAdBreaksChanged(adBreaks: List<AdBreakData>) {
        super.onAdBreaksChanged(adBreaks)
    }

    override fun onCdnSwitched(incomingCdn: String, outgoingCdn: String, error: PlayerError) {
        super.onCdnSwitched(incomingCdn, outgoingCdn, error)
    }

    /**
     * Reports success exactly when the callbacks reference was injected. All of the session, ads
     * and routing arguments are ignored.
     */
    override fun initialise(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        initState: InitialisationState,
        remoteConfigData: CdnRouteInfo
    ): Boolean = delegate != null

    override fun onNonLinearAdStarted(adBreak: CreativeGroup) {
        super.onNonLinearAdStarted(adBreak)
    }

    override fun onNonLinearAdShown(adBreak: CreativeGroup) {
        super.onNonLinearAdShown(adBreak)
    }

    override fun onNonLinearAdEnded(adBreak: CreativeGroup) {
        super.onNonLinearAdEnded(adBreak)
    }

    override fun onCompanionAdBreakStarted(adBreak: CompanionAdBreakData) {
        super.onCompanionAdBreakStarted(adBreak)
    }

    override fun onCompanionAdBreakShown(adBreak: CompanionAdBreakData) {
        super.onCompanionAdBreakShown(adBreak)
    }

    override fun onCompanionAdBreakEnded(adBreak: CompanionAdBreakData) {
        super.onCompanionAdBreakEnded(adBreak)
    }

    /**
     * Text track changes do not affect the window, so nothing is done.
     */
    override fun onTextTrackChanged(trackMetadata: TrackMetadata?) {
        // no-op
    }

    override fun onAudioTrackChanged(newTrackMetadata: TrackMetadata) {
        super.onAudioTrackChanged(newTrackMetadata)
    }

    override fun onAdaptiveTrackSelectionInfoChanged(trackSelectionDecision: TrackSelectionDecision) {
        super.onAdaptiveTrackSelectionInfoChanged(trackSelectionDecision)
    }

    override fun onStartupOptionsChanged(startupOptions: Map<String, Any>) {
        super.onStartupOptionsChanged(startupOptions)
    }

    override fun onExternalPlaybackStarted(presentationMode: PresentationMode) {
        super.onExternalPlaybackStarted(presentationMode)
    }

    override fun onExternalPlaybackEnded(presentationMode: PresentationMode) {
        super.onExternalPlaybackEnded(presentationMode)
    }

    override fun onVacResponse(playout: VideoAdsConfigurationResponse) {
        super.onVacResponse(playout)
    }

    override fun onStartupMilestone(milestone: EventError) {
        super.onStartupMilestone(milestone)
    }

    override fun onSessionVideoStartUpTimeGathered(startUp: List<VideoStartUpTime>) {
        super.onSessionVideoStartUpTimeGathered(startUp)
    }

    /**
     * Runs on every playout response, including repeated ones, so prepare must tolerate being
     * called more than once. Both arguments are ignored.
     */
    override fun onPlayoutResponse(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) {
        wrapper.prepare()
    }

    override fun notifyAdvertisingWasDisabled(vendorInfo: StreamVariant) {
        super.notifyAdvertisingWasDisabled(vendorInfo)
    }

    override fun userAgentDidChange(userAgent: String) {
        super.userAgentDidChange(userAgent)
    }

    override fun reportPlayerNetworkAccessEvent(meta: Map<String, Any>) {
        super.reportPlayerNetworkAccessEvent(meta)
    }

    /**
     * Seekable range updates pass to the default implementation unchanged.
     */
    override fun onSeekableRangeChanged(range: ClosedRange<Long>) {
        super.onSeekableRangeChanged(range)
    }
}
