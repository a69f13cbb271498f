/*
 * Gives metadata addons one base implementation of the player addon, ad event, SSAI configuration
 * and prefetch stage callbacks, so a subclass overrides only the events it needs. Each callback
 * here does nothing, returns a fixed value (an empty list, true, or the error it was given), or
 * forwards to one interface's default through a qualified super call. Methods marked final cannot
 * be overridden, which fixes the behaviour for ad tracking, companion and non-linear ads, SSAI
 * setup, asset metadata updates, volume and video size. The adapter passed in at construction is
 * kept privately and handed out by getMetadataAdapter, while metadata is left for subclasses to
 * assign. No callback in this class reads the adapter or metadata, so the class itself imposes no
 * call order.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData
import ads3.AdData
import ads3.AdEventListener
import ads3.AdInsertionMode
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.ProxyConfig
import ads3.QuartileEvent
import ads3.StreamVariant
import ads3.ViewPurpose
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.PrefetchStageListener
import com.sky.core.player.addon.common.ReasonedValue
import com.sky.core.player.addon.common.SsaiConfigurator
import com.sky.core.player.addon.common.data.track.TrackMetadata
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.PlaybackConfig
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.addon.common.playout.PresentationMode
import com.sky.core.player.addon.common.playout.ScreenMode
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import app.errors.AdException
import app.errors.AddonError
import app.errors.PlayerError
import app.errors.PlayerFailureException
import app.playback.EventError
import app.playback.TrackSelectionDecision
import app.playback.VideoStreamType
import media.scte35.SpliceEvent
import startup.VideoStartUpTime
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData

/**
 * addonState must be a non-null type, and the out projection lets A be an updater that produces
 * any subtype of addonState. Because several supertypes are implemented, each forwarding call
 * names its interface in super<...> to pick which default runs.
 */
abstract class BaseMetadataAddon<addonState : Any, A : PlaybackMetadataUpdater<out addonState>>(private val adapter: A) : AddonListener, AdEventListener, SsaiConfigurator, PrefetchStageListener
{
    // Nothing in this class assigns this, so a subclass must set it before the first read, or
    // Kotlin throws UninitializedPropertyAccessException.
    lateinit var metadata : addonState

    // Returns the constructor's adapter as type A, so callers keep the concrete updater type
    // rather than a widened one.
    fun getMetadataAdapter() = adapter

    override fun frameRateChanged(frameRate: Float)
    {
    }
    // Final and empty, so no metadata addon can ask for timed ID3 tags through this hook.
    final override fun getExpectedTimedID3Tags(): List<String>
    {
        return emptyList()
    }

    // Final, so metadata addons never report SSAI adverts of their own.
    final override fun getSSAIAdverts(): List<AdBreakData>
    {
        return emptyList()
    }

    // Open for subclasses, but here the Boolean result is just whatever the AddonListener default
    // returns for the same five arguments.
    override fun initialise(
        playbackAsset: PlaybackAsset,
        adsConfiguration: AdsConfiguration?,
        sessionTrackingData: SessionTrackingData?,
        prefetchStage: InitialisationState,
        cdnRouteInfo: CdnRouteInfo
    ): Boolean
    {
        return super<AddonListener>.initialise(playbackAsset, adsConfiguration, sessionTrackingData, prefetchStage, cdnRouteInfo)
    }

    // Hands back the same error object, so by default the addon neither replaces nor alters a
    // player error.
    override fun nativePlayerDidError(error: PlayerError): PlayerError
    {
        return error
    }

    override fun nativePlayerDidSeek(newPosition: Long)
    {
    }

    override fun nativePlayerDidWarning(warning: PlayerFailureException)
    {
        super<AddonListener>.nativePlayerDidWarning(warning)
    }

    override fun nativePlayerIsBuffering()
    {
    }

    final override fun nativePlayerVolumeDidChange(volume: Float)
    {
    }

    override fun nativePlayerWillPause()
    {
    }

    override fun nativePlayerWillPlay()
    {
    }

    override fun nativePlayerWillSeek(originPosition: Long)
    {
    }

    override fun nativePlayerWillSetAudioTrack()
    {
    }

    override fun nativePlayerWillStop()
    {
    }

    // Final forwarding methods like this keep the interface default and stop subclasses from
    // reacting to the event.
    final override fun notifyAdvertisingWasDisabled(variant: StreamVariant)
    {
        super<AddonListener>.notifyAdvertisingWasDisabled(variant)
    }

    // Both ad break data callbacks are final and go to the AdEventListener default, so a subclass
    // cannot see the initial or updated break list here.
    final override fun onAdBreakDataReceived(adBreaksData: List<AdBreakData>)
    {
        super<AdEventListener>.onAdBreakDataReceived(adBreaksData)
    }

    final override fun onAdBreakDataUpdated(adBreaksData: List<AdBreakData>)
    {
        super<AdEventListener>.onAdBreakDataUpdated(adBreaksData)
    }

    override fun onAdBreakEnded(adBreak: AdBreakData)
    {
        super<AdEventListener>.onAdBreakEnded(adBreak)
    }

    override fun onAdBreakStarted(adBreak: AdBreakData)
    {
        super<AdEventListener>.onAdBreakStarted(adBreak)
    }

    override fun onAdCueProcessed(spliceEvent: SpliceEvent)
    {
        super<AddonListener>.onAdCueProcessed(spliceEvent)
    }

    override fun onAdEnded(adData: AdData, adBreak: AdBreakData)
    {
        super<AdEventListener>.onAdEnded(adData, adBreak)
    }

    // adData is nullable, so an error can come with a break but no specific ad, and overrides must
    // handle that case.
    override fun onAdError(error: PlayerError, adData: AdData?, adBreak: AdBreakData)
    {
        super<AdEventListener>.onAdError(error, adData, adBreak)
    }

    final override fun onAdInsertionException(exception: AdException)
    {
        super<AdEventListener>.onAdInsertionException(exception)
    }

    override fun onAdPositionUpdate(currentPositionMs: Long, totalDurationMs: Long, adData: AdData, adBreak: AdBreakData)
    {
        super<AdEventListener>.onAdPositionUpdate(currentPositionMs, totalDurationMs, adData, adBreak)
    }

    final override fun onAdSkipped(adData: AdData, adBreak: AdBreakData)
    {
        super<AdEventListener>.onAdSkipped(adData, adBreak)
    }

    override fun onAdStarted(adData: AdData, adBreak: AdBreakData)
    {
        super<AdEventListener>.onAdStarted(adData, adBreak)
    }

    override fun onAdaptiveTrackSelectionInfoChanged(adaptiveTrackSelectionInfo: TrackSelectionDecision)
    {
        super<AddonListener>.onAdaptiveTrackSelectionInfoChanged(adaptiveTrackSelectionInfo)
    }

    override fun onAddonError(error: AddonError)
    {
        super<AddonListener>.onAddonError(error)
    }

    override fun onAddonErrorResolved(error: AddonError)
    {
        super<AddonListener>.onAddonErrorResolved(error)
    }

    // A null bookmark is accepted and ignored like any other value.
    override fun onBookmarkSet(bookmark: Long?)
    {
    }

    override fun onCdnSwitched(oldCdn: String, newCdn: String, switchError: PlayerError)
    {
        super<AddonListener>.onCdnSwitched(oldCdn, newCdn, switchError)
    }

    // All companion ad callbacks are final, yet they forward to two different interfaces: the
    // time, start and end ones go to AdEventListener, and the break start, shown and end ones go
    // to AddonListener.
    final override fun onCompanionAdBreakCurrentTimeChanged(currentTimeMillis: Long, totalDurationMillis: Long, companionAd: CompanionAd, companionAdBreak: CompanionAdBreakData)
    {
        super<AdEventListener>.onCompanionAdBreakCurrentTimeChanged(currentTimeMillis, totalDurationMillis, companionAd, companionAdBreak)
    }

    final override fun onCompanionAdBreakEnded(companionAdBreak: CompanionAdBreakData)
    {
        super<AddonListener>.onCompanionAdBreakEnded(companionAdBreak)
    }

    final override fun onCompanionAdBreakShown(companionAdBreak: CompanionAdBreakData)
    {
        super<AddonListener>.onCompanionAdBreakShown(companionAdBreak)
    }

    final override fun onCompanionAdBreakStarted(companionAdBreak: CompanionAdBreakData)
    {
        super<AddonListener>.onCompanionAdBreakStarted(companionAdBreak)
    }

    final override fun onCompanionAdEnded(companionAd: CompanionAd, companionAdBreak: CompanionAdBreakData)
    {
        super<AdEventListener>.onCompanionAdEnded(companionAd, companionAdBreak)
    }

    final override fun onCompanionAdStarted(companionAd: CompanionAd, companionAdBreak: CompanionAdBreakData)
    {
        super<AdEventListener>.onCompanionAdStarted(companionAd, companionAdBreak)
    }

    override fun onDeviceHealthUpdate(metrics: PlayerMetrics)
    {
        super<AddonListener>.onDeviceHealthUpdate(metrics)
    }

    override fun onDroppedFrames(count: Int)
    {
    }

    override fun onEndOfEventMarkerReceived(remainingTime: Long)
    {
    }

    override fun onExternalPlaybackEnded(presentationMode: PresentationMode)
    {
        super<AddonListener>.onExternalPlaybackEnded(presentationMode)
    }

    override fun onExternalPlaybackStarted(presentationMode: PresentationMode)
    {
        super<AddonListener>.onExternalPlaybackStarted(presentationMode)
    }

    final override fun onNonLinearAdEnded(creativeGroup: CreativeGroup)
    {
        super<AddonListener>.onNonLinearAdEnded(creativeGroup)
    }

    final override fun onNonLinearAdShown(creativeGroup: CreativeGroup)
    {
        super<AddonListener>.onNonLinearAdShown(creativeGroup)
    }

    final override fun onNonLinearAdStarted(creativeGroup: CreativeGroup)
    {
        super<AddonListener>.onNonLinearAdStarted(creativeGroup)
    }

    override fun onPositionDiscontinuity(reason: String?)
    {
    }

    override fun onReportAdBreakStarted(adBreak: AdBreakData)
    {
        super<AdEventListener>.onReportAdBreakStarted(adBreak)
    }

    // Quartile reporting for both linear and companion ads is final, so it cannot be used to drive
    // metadata.
    final override fun onReportAdQuartileReached(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData)
    {
        super<AdEventListener>.onReportAdQuartileReached(quartile, adData, adBreak)
    }

    override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData)
    {
        super<AdEventListener>.onReportAdStarted(adData, adBreak)
    }

    final override fun onReportCompanionAdQuartileReached(quartile: QuartileEvent, companionAd: CompanionAd, companionAdBreak: CompanionAdBreakData)
    {
        super<AdEventListener>.onReportCompanionAdQuartileReached(quartile, companionAd, companionAdBreak)
    }

    // Final no-op, so release of the SSAI session has no effect on a metadata addon.
    final override fun onSSAISessionReleased()
    {
    }

    final override fun onScreenStateChanged(screenMode: ScreenMode)
    {
        super<AddonListener>.onScreenStateChanged(screenMode)
    }

    override fun onSessionEndAfterContentFinished()
    {
    }

    override fun onSessionErrored()
    {
    }

    override fun onSessionKilled()
    {
    }

    override fun onSessionVideoStartUpTimeGathered(vstTimes: List<VideoStartUpTime>)
    {
        super<AddonListener>.onSessionVideoStartUpTimeGathered(vstTimes)
    }

    override fun onStartupMilestone(milestone: EventError)
    {
        super<AddonListener>.onStartupMilestone(milestone)
    }

    override fun onStartupOptionsChanged(options: Map<String, Any>)
    {
        super<AddonListener>.onStartupOptionsChanged(options)
    }

    override fun onTimedMetaData(timedMetadata: PlaybackTags)
    {
        super<AddonListener>.onTimedMetaData(timedMetadata)
    }

    override fun onVideoQualityCapApplied(value: ReasonedValue)
    {
        super<AddonListener>.onVideoQualityCapApplied(value)
    }

    override fun onVideoQualityCapRequested(value: ReasonedValue)
    {
        super<AddonListener>.onVideoQualityCapRequested(value)
    }

    // Final and empty, so no metadata addon adds overlay views over adverts.
    final override fun provideAdvertisingOverlayViews(): List<ViewPurpose>
    {
        return emptyList()
    }

    // This one and onCurrentTimeUpdated further down are separate callbacks, and both are empty
    // until a subclass overrides them.
    override fun onCurrentTimeChanged(position: Long) {}

    // Final, so seekable range changes reach only the AddonListener default.
    final override fun onSeekableRangeChanged(range: ClosedRange<Long>)
    {
        super<AddonListener>.onSeekableRangeChanged(range)
    }

    override fun reportPlayerNetworkAccessEvent(event: Map<String, Any>)
    {
        super<AddonListener>.reportPlayerNetworkAccessEvent(event)
    }

    override fun sessionDidRetry(
        playoutData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        streamType: VideoStreamType
    )
    {
        super<AddonListener>.sessionDidRetry(playoutData, assetMetadata, streamType)
    }

    final override fun sessionFailedToRetry(error: PlayerError)
    {
        super<AddonListener>.sessionFailedToRetry(error)
    }

    override fun sessionWillEnd()
    {
    }

    override fun sessionWillRetry(error: PlayerError)
    {
        super<AddonListener>.sessionWillRetry(error)
    }

    override fun sessionWillStart(assetMetadata: AssetMetadata?)
    {
    }

    // Always true and final, so a metadata addon never asks for the session to be kept open.
    final override fun shouldSessionEnd(): Boolean
    {
        return true
    }

    // Final no-op: a request to skip the current ad break does nothing in any metadata addon.
    final override fun skipCurrentAdBreak()
    {
    }

    // Final no-op: asset metadata updates are dropped, and subclasses cannot pick them up here;
    // sessionWillStart and onPlayoutResponse are the overridable points that receive
    // AssetMetadata.
    final override fun updateAssetMetadata(assetMetadata: AssetMetadata?)
    {
    }

    // Open and empty, so prefetch stage changes are ignored unless a subclass overrides this.
    override fun updatePrefetchStage(prefetchStage: InitialisationState)
    {

    }

    override fun userAgentDidChange(userAgent: String)
    {
        super<AddonListener>.userAgentDidChange(userAgent)
    }

    override fun userInputWaitEnded()
    {
    }

    override fun userInputWaitStarted()
    {
    }

    // Final and empty, so the video width and height never reach a metadata addon through this
    // callback.
    final override fun videoSizeChanged(width: Int, height: Int)
    {
    }

    // Final no-op: the ad insertion mode and any proxy configuration are ignored, including a null
    // ssaiConfiguration.
    final override fun configure(strategy: AdInsertionMode, ssaiConfiguration: ProxyConfig?) {}

    // Final, and canLoadPlayback below is final too, so metadata addons cannot block or react to a
    // playback load; the load check returns the AddonListener default.
    final override fun onPlaybackLoad(config: PlaybackConfig,response: CommonPlayoutResponseData)
    {
        super<AddonListener>.onPlaybackLoad(config, response)
    }

    override fun onCurrentTimeUpdated(position: Long)
    {
    }

    override fun onUserMetadataChanged(sessionTrackingData: SessionTrackingData)
    {
        super<AddonListener>.onUserMetadataChanged(sessionTrackingData)
    }

    // Not an override and not open, so as a Kotlin member it is final, and subclasses can neither
    // override it nor add behaviour.
    fun onSeekCompleted(position: Long)
    {
    }

    final override fun canLoadPlayback(config: PlaybackConfig,response: CommonPlayoutResponseData): Boolean
    {
        return super<AddonListener>.canLoadPlayback(config, response)
    }

    final override fun onAdBreaksChanged(adBreaks: List<AdBreakData>)
    {
        super<AddonListener>.onAdBreaksChanged(adBreaks)
    }

    // Empty override, so a plain call to onTextTrackChanged on this class does nothing.
    override fun onTextTrackChanged(textTrack: TrackMetadata?)
    {
    }

    override fun onVacResponse(response: VideoAdsConfigurationResponse)
    {
        super<AddonListener>.onVacResponse(response)
    }

    // Like onSeekCompleted, this is a final non-interface method with an empty body.
    fun onElapsedTimeChanged(elapsed: Long)
    {
    }

    override fun bitrateChanged(bitrate: Int)
    {
    }

    // Open, and it skips this class's empty onTextTrackChanged by calling the AddonListener
    // default directly with a non-null track; an override that still wants that default must call
    // super.
    open fun onTextTrackUpdated(videoTextTrackInfo: TrackMetadata)
    {
        super<AddonListener>.onTextTrackChanged(videoTextTrackInfo)
    }

    override fun onPlayoutResponse(playoutData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?)
    {
        super<AddonListener>.onPlayoutResponse(playoutData, assetMetadata)
    }

    // init returns Unit and touches no state; @JvmStatic lets Java call it as a static method on
    // BaseMetadataAddon rather than through the Companion instance.
    companion object
    {
        // Static no-op.
        @JvmStatic
        fun init() = Unit
    }
}
