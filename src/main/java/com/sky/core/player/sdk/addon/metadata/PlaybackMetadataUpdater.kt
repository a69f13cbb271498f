/*
 * Defines a generic updater that folds playback, ad and companion-ad events into a metadata value
 * of type M. Every hook takes the current M and returns an M, so callers pass the result of one
 * call into the next. createMetadata seeds the first value. Every other hook returns its input
 * unchanged unless an implementation overrides it, so an implementation overrides only the events
 * it tracks. The companion extension lets an updater for a subtype be used as an updater for one
 * of its supertypes.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData
import ads3.AdData
import ads3.AdInsertionMode
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.ProxyConfig
import com.sky.core.player.addon.common.ReasonedValue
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
import kotlin.ranges.ClosedRange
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
 * M is bounded by Any, so the metadata value passed through every hook is never null.
 */
@Suppress("TooManyFunctions")
interface PlaybackMetadataUpdater<M : Any> {
    /**
     * By default this returns the metadata untouched and ignores the playout data. assetMetadata
     * defaults to null, so callers can leave it out.
     */
    fun withPlayoutAsset(
        metadata: M,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata? = null,
    ): M = metadata

    /**
     * This is the only member without a default body, so every implementation must build the
     * initial M here. sessionOptions and userMetadata have defaults but come before required
     * parameters. A caller that omits them must pass prefetchStage and remoteConfigData by name.
     */
    fun createMetadata(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration? = null,
        userMetadata: SessionTrackingData? = null,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo,
    ): M

    /**
     * Each single-event hook from here on returns the metadata it was given unless overridden.
     * Callers must keep the returned value, because an override may return a new M instead of
     * changing the one passed in.
     */
    fun withInfo(metadata: M, info: TrackSelectionDecision): M = metadata
    fun withScreen(metadata: M, screen: PresentationMode): M = metadata
    fun withScreenChange(metadata: M, screen: PresentationMode): M = metadata
    fun withScreenState(metadata: M, screenState: ScreenMode): M = metadata
    /**
     * reason is nullable, so overrides must handle a missing reason.
     */
    fun withReason(metadata: M, reason: String?): M = metadata
    fun withVolume(metadata: M, volume: Float): M = metadata
    fun withContentStarted(metadata: M): M = metadata
    fun withContentEnded(metadata: M): M = metadata
    fun withDuration(metadata: M, durationInMilliseconds: Long): M = metadata
    fun withVodContent(metadata: M): M = metadata
    fun withStreamStarted(metadata: M): M = metadata
    fun withLiveStarted(metadata: M): M = metadata
    fun withAdCue(metadata: M, adCue: SpliceEvent): M = metadata
    fun withUserAgent(metadata: M, userAgent: String): M = metadata
    fun withMarkerPosition(metadata: M, markerPositionInMillis: Long): M = metadata
    fun withPlayheadPosition(metadata: M, positionInMs: Long): M = metadata
    fun withCurrentTime(metadata: M, currentTimeInMillis: Long): M = metadata
    fun withElapsedTime(metadata: M, currentTimeInMillis: Long): M = metadata
    /**
     * Unlike withPlayheadPosition and withSeekPosition, the position here may be null. Overrides
     * must handle a missing value.
     */
    fun withPosition(metadata: M, positionInMs: Long?): M = metadata
    fun withSeekStart(metadata: M): M = metadata
    fun withSeekEnd(metadata: M): M = metadata
    /**
     * A ClosedRange includes both bounds. For example, 0L..5000L covers positions 0 and 5000.
     */
    fun withRangeInMilliseconds(metadata: M, rangeInMilliseconds: ClosedRange<Long>): M = metadata
    fun withLiveEdgeDelta(metadata: M, liveEdgeDelta: Long): M = metadata
    fun withSeekPosition(metadata: M, positionInMs: Long): M = metadata
    fun withPlaybackRestarted(metadata: M): M = metadata
    fun withPlayoutCompleted(metadata: M): M = metadata
    fun withPlayoutStopped(metadata: M): M = metadata
    fun withPlaybackPaused(metadata: M): M = metadata
    fun withBufferingEnded(metadata: M): M = metadata
    fun withTimeRanges(metadata: M, times: List<VideoStartUpTime>): M = metadata
    fun withBufferState(metadata: M): M = metadata
    fun withDroppedFrames(metadata: M, onDroppedFrames: Int): M = metadata
    fun withFrameRate(metadata: M, frameRate: Float): M = metadata
    fun withTextTrack(metadata: M, textTrack: TrackMetadata?): M = metadata
    fun withOptions(metadata: M, options: Map<String, Any?>): M = metadata
    fun withVideoDimensions(metadata: M, width: Int, height: Int): M = metadata
    fun withAudioTrack(metadata: M, audioTrack: TrackMetadata): M = metadata
    fun withPlayerEvent(metadata: M, event: ReasonedValue): M = metadata
    fun withPlayerEventSent(metadata: M, event: ReasonedValue): M = metadata
    fun withTimedMetadata(metadata: M, timedMetaData: PlaybackTags): M = metadata
    fun withBitrate(metadata: M, bitrateBps: Int): M = metadata
    fun withWarning(metadata: M, warning: PlayerFailureException): M = metadata
    /**
     * Carries the URL and CDN switched to together with the error that caused the switch.
     */
    fun withFailover(metadata: M, failoverUrl: String, failoverCdn: String, error: PlayerError): M = metadata
    fun withMilestone(metadata: M, milestone: EventError): M = metadata
    fun withDeviceHealth(metadata: M, deviceHealth: PlayerMetrics): M = metadata
    fun withReportedMetrics(metadata: M, reportedMetrics: Map<String, Any?>): M = metadata
    fun withLiveStreamReset(metadata: M): M = metadata
    fun withPlaybackFailure(metadata: M, error: AddonError): M = metadata
    fun withFatalError(metadata: M, error: PlayerError): M = metadata
    fun withError(metadata: M, error: PlayerError): M = metadata
    fun withPlayerError(metadata: M, error: PlayerError): M = metadata
    fun withSessionCleared(metadata: M): M = metadata
    fun withAssetMetadata(metadata: M, assetMetadata: AssetMetadata?): M = metadata
    fun withAssetMetadataUpdate(metadata: M, assetMetadata: AssetMetadata?): M = metadata
    fun withUserMetadata(metadata: M, userMetadata: SessionTrackingData): M = metadata

    /**
     * This has the same signature as withNativeLoadResponse and withNativeLoadPlayout. Only the
     * method name tells an override which stage it is handling.
     */
    fun withPlayoutResponse(metadata: M, nativeLoadData: PlaybackConfig, playoutResponseData: CommonPlayoutResponseData): M = metadata

    fun withNativeLoadResponse(metadata: M, nativeLoadData: PlaybackConfig, playoutResponseData: CommonPlayoutResponseData): M = metadata
    fun withVacResponse(metadata: M, vacResponse: VideoAdsConfigurationResponse): M = metadata
    fun withPlaybackError(metadata: M, error: AddonError): M = metadata

    /**
     * withAdBreaks and withAdBreakList take the same list of breaks. An override may treat them
     * differently, but by default both return the metadata unchanged.
     */
    fun withAdBreaks(metadata: M, adBreaks: List<AdBreakData>): M = metadata
    fun withAdBreakList(metadata: M, adBreaks: List<AdBreakData>): M = metadata

    // inline ad funcs
    fun withAdDataStart(metadata: M, adData: AdData, adBreak: AdBreakData): M = metadata
    fun withAdDataLoaded(metadata: M, adData: AdData, adBreak: AdBreakData): M = metadata
    fun withAdBreakStart(metadata: M, adBreak: AdBreakData): M = metadata
    /**
     * Takes the ad's position and the break's position, plus the ad and break they refer to.
     */
    fun withAdPosition(metadata: M, adPosition: Long, adBreakPosition: Long, adData: AdData, adBreak: AdBreakData): M = metadata
    fun withAdEnd(metadata: M, adData: AdData, adBreak: AdBreakData): M = metadata
    fun withAdCompleted(metadata: M, adData: AdData, adBreak: AdBreakData): M = metadata
    fun withAdBreakEnd(metadata: M, adBreak: AdBreakData): M = metadata
    fun withAdBreakSkipped(metadata: M, adBreak: AdBreakData): M = metadata
    /**
     * adData is nullable, so this can report an error for a break when no single ad is involved.
     */
    fun withAdError(metadata: M, error: PlayerError, adData: AdData?, adBreak: AdBreakData): M = metadata

    /**
     * Takes an AdException rather than a PlayerError, unlike the other error hooks.
     */
    fun withException(metadata: M, exception: AdException): M = metadata

    // non-linear funcs
    fun withNonLinearAdStart(metadata: M, nonLinearAdData: CreativeGroup): M = metadata
    /**
     * The non-linear hooks take a CreativeGroup rather than AdData and AdBreakData.
     */
    fun withNonLinearAdPlayed(metadata: M, nonLinearAdData: CreativeGroup): M = metadata
    fun withNonLinearAdEnd(metadata: M, nonLinearAdData: CreativeGroup): M = metadata

    // companion funcs
    fun withCompanionAdBreakStart(metadata: M, companionAdBreakData: CompanionAdBreakData): M = metadata
    fun withCompanionAdStart(metadata: M, adData: CompanionAd, adBreak: CompanionAdBreakData): M = metadata
    fun withCompanionAdLoaded(metadata: M, adData: CompanionAd, adBreak: CompanionAdBreakData): M = metadata
    /**
     * Takes the same arguments as withAdPosition, using companion-ad types: a position within the
     * ad, a position within the break, then the ad and its break.
     */
    fun withCompanionAdPosition(
        metadata: M,
        companionAdPosition: Long,
        companionAdBreakPosition: Long,
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ): M = metadata

    fun withCompanionAdBreakEnd(metadata: M, companionAdBreakData: CompanionAdBreakData): M = metadata
    fun withCompanionAdBreakSkipped(metadata: M, companionAdBreakData: CompanionAdBreakData): M = metadata
    /**
     * Records a new InitialisationState on existing metadata. createMetadata receives the first
     * one.
     */
    fun withPrefetchStage(metadata: M, prefetchStage: InitialisationState): M = metadata
    fun withPrefetchCleared(metadata: M): M = metadata

    /**
     * assetMetadata has a default but comes before the required mode. A caller that omits it must
     * pass mode by name.
     */
    fun withPlayoutMode(
        metadata: M,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata? = null,
        mode: VideoStreamType,
    ): M = metadata

    /**
     * ssaiConfiguration is nullable, so the insertion mode can be reported without a proxy
     * configuration.
     */
    fun withSsaiStrategy(metadata: M, strategy: AdInsertionMode, ssaiConfiguration: ProxyConfig?): M = metadata
    fun withLoadError(metadata: M, error: PlayerError): M = metadata
    fun withRequestError(metadata: M, error: PlayerError): M = metadata
    fun withAdBreakFinished(metadata: M): M = metadata
    fun withBreakReset(metadata: M): M = metadata
    fun withNativeLoadPlayout(metadata: M, nativeLoadData: PlaybackConfig, playoutResponseData: CommonPlayoutResponseData): M = metadata
    /**
     * Takes a bare Long with no name for what it means. Any meaning is up to each override.
     */
    fun withLongValue(metadata: M, value: Long): M = metadata
    fun withCompanionAdBreakLoaded(metadata: M, companionAdBreakData: CompanionAdBreakData): M = metadata

    companion object {
        /**
         * Returns the same instance typed as an updater of a supertype DATA of PRIVATE_DATA.
         * Generic types are erased at runtime, so the cast never checks M. For example, an updater
         * declared for a subclass of some base type can be returned as an updater of that base
         * type without copying.
         */
        fun <PRIVATE_DATA : DATA, DATA : Any> PlaybackMetadataUpdater<PRIVATE_DATA>.asMetadataUpdater(): PlaybackMetadataUpdater<DATA> {
            @Suppress("UNCHECKED_CAST")
            return this as PlaybackMetadataUpdater<DATA>
        }
    }
}
