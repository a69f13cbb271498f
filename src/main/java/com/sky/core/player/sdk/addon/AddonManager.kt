/*
 * Declares the contract for an addon manager: it receives player lifecycle, playback, track, seek
 * and ad events, and it supplies ad data and session decisions back to the player. Session setup
 * and start return Deferred results, so the caller waits on them instead of getting values at
 * once. Ad fetching comes in two styles: suspend functions and Flows, or plain functions with
 * success and error callbacks. Many members have empty or `= Unit` bodies, so an implementation
 * only overrides the events it cares about.
 */
@file:Suppress("EXPOSED_PARAMETER_TYPE")

package com.sky.core.player.sdk.addon

import ads3.AdBreakData
import ads3.AdBreaks
import ads3.AdEventListener
import ads3.AssetCueData
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.PeriodEvent
import ads3.PlayoutAdData
import ads3.StreamVariant
import ads3.ViewPurpose
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import app.errors.AddonCodeErrorAlt
import app.errors.PlayerError
import app.errors.PlayerFailureException
import app.errors.StatusException
import app.playback.EventError
import app.playback.TrackSelectionDecision
import app.playback.VideoStreamType
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.ReasonedValue
import com.sky.core.player.addon.common.data.track.AudioTrackMetadata
import com.sky.core.player.addon.common.data.track.SubtitleTrackMetadata
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.addon.common.playout.PresentationMode
import com.sky.core.player.addon.common.playout.ScreenMode
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import startup.VideoStartUpTime
import media.scte35.SpliceEvent
import playback.session.PlaybackParams
import player.state.PlayerAddonState

/**
 * Extends AdEventListener, so ad events reach the same object; of that parent's members, only
 * provideAdvertisingOverlayViews gets a body here.
 */
interface AddonManager: AdEventListener {

    /**
     * Nullable, so callers must handle null as well as an empty list.
     */
    val expectedTimedID3Tags: List<String>?

    fun resetPrefetchBuffers() {}

    fun bitrateChanged(bitrateBps: Int)

    fun frameRateChanged(frameRate: Float)

    fun nativePlayerWillStop()

    fun nativePlayerWillPlay()

    fun nativePlayerWillPause()

    fun nativePlayerIsBuffering()

    fun nativePlayerWillSeek(positionInMs: Long)

    fun nativePlayerDidSeek(positionInMs: Long)

    fun nativePlayerDidError(playerError: PlayerError)

    fun nativePlayerVolumeDidChange(volume: Float)

    fun nativePlayerDidWarning(playerWarning: PlayerFailureException)

    /**
     * Deprecated; the ReplaceWith quick fix swaps calls for userInputWaitStarted(), which also
     * takes no arguments, so the rewrite needs no other changes.
     */
    @Deprecated(message = "To be removed", replaceWith = ReplaceWith("userInputWaitStarted()"))
    fun onPinDecisionRequired()

    /**
     * Paired with the deprecation above; calls are rewritten to userInputWaitEnded(), which also
     * takes no arguments.
     */
    @Deprecated(message = "To be removed", replaceWith = ReplaceWith("userInputWaitEnded()"))
    fun onPinDecisionHandled()

    fun userInputWaitStarted()
    fun userInputWaitEnded()

    fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: PlayerError)

    fun videoSizeChanged(width: Int, height: Int)

    fun onAdCueProcessed(adCue: SpliceEvent)

    /**
     * The default body does nothing, so implementations without advertising need not override it;
     * unlike initialiseSession, it returns no result.
     */
    fun initialiseAdvertAddons(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration,
        userMetadata: SessionTrackingData?,
        advertisingConfiguration: AdvertisingConfiguration,
        remoteConfigData: CdnRouteInfo,
    ) {}

    /**
     * Callers await the returned Deferred to get the addon state. remoteConfigData has no default
     * and sits between defaulted parameters, so a caller that skips prefetchStage must pass it by
     * name.
     */
    fun initialiseSession(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration,
        userMetadata: SessionTrackingData? = null,
        prefetchStage: InitialisationState = InitialisationState.NotApplicable,
        remoteConfigData: CdnRouteInfo,
        audioCodec: String = cl.i_2.a(13720),
    ): Deferred<PlayerAddonState>

    /**
     * Both retry notifications have empty default bodies, so overriding them is optional.
     */
    fun sessionFailedToRetry(error: PlayerError) {}

    fun sessionWillRetry(error: PlayerError) {}

    /**
     * Suspending form: it returns a Flow of AdsFetchProgress, or null. Here isPrefetch defaults to
     * false, while the callback overload that follows requires it explicitly.
     */
    suspend fun fetchAds(userMetadata: SessionTrackingData?, sessionData: PlaybackParams?, assetMetadata: AssetMetadata?, playoutResponse: CommonPlayoutResponseData, assetId: String, isPrefetch: Boolean = false): Flow<AdsFetchProgress>?

    fun fetchAds(userMetadata: SessionTrackingData?, sessionData: PlaybackParams?, assetMetadata: AssetMetadata?, playoutResponse: CommonPlayoutResponseData, assetId: String, isPrefetch: Boolean, onSuccess: (PlayoutAdData) -> Unit, onError: (StatusException) -> Unit)

    /**
     * Overload that takes only a VideoAdsConfigurationResponse; a null AdBreaks result is allowed
     * by the signature.
     */
    suspend fun fetchAds(vac: VideoAdsConfigurationResponse): AdBreaks?

    suspend fun getInstreamCSAIAds(params: AssetCueData): AdBreaks?

    fun getInstreamCSAIAds(params: AssetCueData, onSuccess: (AdBreaks) -> Unit, onError: (StatusException) -> Unit)

    /**
     * mode has no default and follows the defaulted assetMetadata, so a call that omits
     * assetMetadata must name mode.
     */
    fun sessionDidRetry(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata? = null, mode: VideoStreamType) {}

    /**
     * Returns a list of AddonCodeErrorAlt rather than throwing, so several problems can be
     * reported together; the list may be empty.
     */
    fun sessionWillStart(assetMetadata: AssetMetadata? = null): List<AddonCodeErrorAlt>

    /**
     * isRetry defaults to false; the updated playout response comes back through a Deferred.
     */
    fun sessionDidStart(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?, sessionOptions: AdsConfiguration, isRetry: Boolean = false): Deferred<CommonPlayoutResponseData>
    
    /**
     * An `= Unit` expression body is an empty default implementation, the same as `{}`.
     */
    fun onAdaptiveTrackSelectionInfoChanged(info: TrackSelectionDecision) = Unit

    fun onStartupMilestone(milestone: EventError)

    fun onExternalPlaybackStarted(screen: PresentationMode) = Unit
    fun onExternalPlaybackEnded(screen: PresentationMode) = Unit
    fun onTimedMetaData(timedMetaData: PlaybackTags)

    fun onSSAISessionReleased() = Unit

    /**
     * The second position is nullable, so implementations must handle a missing value.
     */
    fun playbackCurrentTimeChanged(currentTimeInMillis: Long, currentTimeWithoutSSAIinMillis: Long?)

    fun playbackDurationChanged(durationInMilliseconds: Long)

    fun onBookmarkSet(positionInMs: Long?)

    fun onUpdateDeviceContext(deviceContext: AddonConfig) = Unit

    fun handleManifestAdsData(mtManifestAds: List<PeriodEvent>)

    /**
     * Returns List<Unit>, so the result carries only a count of elements and no data.
     */
    fun sessionWillEnd(): List<Unit>

    fun shouldSessionEnd(): Boolean

    /**
     * Deprecated parameterless form; the overload below takes the CommonPlaybackType. Both still
     * have to be implemented, because neither has a default body.
     */
    @Deprecated("shouldSkipWatchedAdBreaks should be used with playbackType passed as parameter")
    fun shouldSkipWatchedAdBreaks(): Boolean
    fun shouldSkipWatchedAdBreaks(playbackType: CommonPlaybackType): Boolean

    fun nativePlayerDidSetTextTrack(textTrack: SubtitleTrackMetadata?)

    fun nativePlayerDidSetAudioTrack(audioTrack: AudioTrackMetadata)

    fun nativePlayerWillSetAudioTrack()

    fun updatePrefetchStage(prefetchStage: InitialisationState)

    fun updateAssetMetadata(assetMetadata: AssetMetadata?)

    fun onEndOfEventMarkerReceived(markerPositionInMillis: Long)

    fun onPositionDiscontinuity(reason: String? = null)

    fun onDeviceHealthUpdate(deviceHealth: PlayerMetrics)

    fun onStartupOptionsChanged(options: Map<String, Any>)

    fun onSessionKilled()

    fun onSessionErrored()

    fun onSessionEndAfterContentFinished()

    fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>)

    /**
     * ClosedRange includes both ends, so for example 0..60000 covers positions 0 and 60000 ms.
     */
    fun playbackSeekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>)

    fun onScreenStateChanged(screenState: ScreenMode) = Unit

    fun onDroppedFrames(droppedFrames: Int)

    fun userAgentDidChange(userAgent: String)

    fun liveEdgeDeltaUpdated(liveEdgeDelta: Long)

    fun getSSAIAdverts(): List<AdBreakData>

    fun reportPlayerNetworkAccessEvent(reportedMetrics: Map<String, Any>) = Unit

    /**
     * Takes the seek window as start and end milliseconds plus candidate breaks, and returns a
     * list of the same element type.
     */
    fun getEnforcedBreaksForSeeking(seekStartMs: Long, seekEndMs: Long, adBreaks: List<AdBreakData>): List<AdBreakData>

    /**
     * Same shape as the seeking variant, but with a single start time instead of a window.
     */
    fun getEnforcedBreaksForPlaybackStart(startTimeMs: Long, adBreaks: List<AdBreakData>): List<AdBreakData>

    fun skipCurrentAdBreak()

    fun onVideoQualityCapRequested(cap: ReasonedValue) = Unit

    fun onVideoQualityCapApplied(cap: ReasonedValue) = Unit

    /**
     * Overrides the AdEventListener member with an empty list, so by default no overlay views are
     * provided.
     */
    override fun provideAdvertisingOverlayViews(): List<ViewPurpose> = emptyList()

    fun notifyAdvertisingWasDisabled(reason: StreamVariant) = Unit

    fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) = Unit

    fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) = Unit

    fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) = Unit

    fun onNonLinearAdStarted(nonLinearAdData: CreativeGroup) = Unit

    fun onNonLinearAdEnded(nonLinearAdData: CreativeGroup) = Unit

    fun onNonLinearAdShown(nonLinearAdData: CreativeGroup) = Unit

    /** State of an ad fetch: still fetching, or ready with the ad break response. */
    sealed class AdsFetchProgress {
        /**
         * A single shared instance, so it can be matched with `is` or `==` in a `when`.
         */
        object Fetching : AdsFetchProgress()

        /**
         * Data class, so two Ready values are equal when their adBreakResponse values are equal.
         */
        data class Ready(val adBreakResponse: PlayoutAdData) : AdsFetchProgress()
    }
}
