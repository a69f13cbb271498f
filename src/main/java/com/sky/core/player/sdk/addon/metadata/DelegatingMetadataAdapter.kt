/*
 * Adapts an updater for a state of type D so it can answer the same update calls as an updater for
 * metadata of type T. Subclasses supply the two conversions: reading a D out of a T, and building
 * a T around a given D. Each hook takes the current T and returns a T; a body that returns its
 * argument hands back the very same instance, so the metadata stays as it was. Most hooks are
 * final, so every subclass behaves the same for them. The non-final ones (errors, failover, track
 * changes, SSAI strategy, VAC response, prefetch stage, asset updates and playout asset) are the
 * only places a subclass can change the result. Nothing is stored besides the constructor's
 * adapter, so each call works only from its own arguments.
 */
package com.sky.core.player.sdk.addon.metadata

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
import app.playback.TrackSelectionDecision
import app.playback.VideoStreamType

import ads3.AdBreakData
import ads3.AdData
import ads3.AdInsertionMode
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.ProxyConfig

import ads.tracking.InitialisationState
import ads.tracking.SessionTrackingData

import media.scte35.SpliceEvent

import startup.VideoStartUpTime

/**
 * Base adapter that holds a [compositedAdapter] for a state of type [D] carried inside metadata of type [T].
 * Most updates leave the metadata unchanged; the rest fall back to the interface defaults.
 */
abstract class DelegatingMetadataAdapter<T : Any, D : Any>(val compositedAdapter: PlaybackMetadataUpdater<D>) :
    PlaybackMetadataUpdater<T> {

    /**
     * Subclass hook that reads the D state out of a T; because D is bounded by Any, it must return
     * a non-null value even when the metadata holds nothing of interest.
     */
    abstract fun extractState(metadata: T): D

    /**
     * Subclass hook that returns a T carrying the given state; it receives the current metadata
     * alongside the new state, so the result can be built from both.
     */
    abstract fun withState(metadata: T, state: D): T

    /**
     * Final, so companion ad break starts always take the interface's default body, and no
     * subclass can route them into its state.
     */
    final override fun withCompanionAdBreakStart(
        mediaData: T,
        companionAdBreakData: CompanionAdBreakData,
    ): T {
        return super.withCompanionAdBreakStart(mediaData, companionAdBreakData)
    }

    /**
     * Clearing the session returns the same reference, so nothing held in T is reset by this
     * adapter.
     */
    final override fun withSessionCleared(mediaData: T): T {
        return mediaData
    }

    /**
     * Dimensions are ignored: a height of 1080 and width of 1920 give back the input object
     * unchanged, as would 0 by 0.
     */
    final override fun withVideoDimensions(
        mediaData: T,
        height: Int,
        width: Int,
    ): T {
        return mediaData
    }

    final override fun withBufferingEnded(mediaData: T): T {
        return mediaData
    }

    /**
     * The range is forwarded untouched, so an inverted range such as 5000..1000 reaches the
     * default exactly as received, with no bounds check here.
     */
    final override fun withRangeInMilliseconds(
        mediaData: T,
        range: ClosedRange<Long>,
    ): T {
        return super.withRangeInMilliseconds(mediaData, range)
    }

    final override fun withCompanionAdBreakEnd(
        mediaData: T,
        companionAdBreakData: CompanionAdBreakData,
    ): T {
        return super.withCompanionAdBreakEnd(mediaData, companionAdBreakData)
    }

    final override fun withScreen(
        mediaData: T,
        presentationMode: PresentationMode,
    ): T {
        return super.withScreen(mediaData, presentationMode)
    }

    /**
     * Open, unlike most of its neighbours: a subclass may override playback errors, and until it
     * does, the call goes to the interface default.
     */
    override fun withPlaybackError(
        mediaData: T,
        addonError: AddonError,
    ): T {
        return super.withPlaybackError(mediaData, addonError)
    }

    /**
     * The end of an ad break is ignored, while its start (withAdBreakStart) and end-with-data
     * (withAdBreakEnd) go to the defaults; a change to one does not carry over to the others.
     */
    final override fun withAdBreakFinished(mediaData: T): T {
        return mediaData
    }

    final override fun withNonLinearAdEnd(
        mediaData: T,
        message: CreativeGroup,
    ): T {
        return super.withNonLinearAdEnd(mediaData, message)
    }

    final override fun withAdBreakStart(
        mediaData: T,
        adBreakData: AdBreakData,
    ): T {
        return super.withAdBreakStart(mediaData, adBreakData)
    }

    final override fun withCompanionAdStart(
        mediaData: T,
        estimatedPeriod: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ): T {
        return super.withCompanionAdStart(mediaData, estimatedPeriod, companionAdBreakData)
    }

    final override fun withNativeLoadResponse(
        mediaData: T,
        playbackConfig: PlaybackConfig,
        commonPlayoutResponseData: CommonPlayoutResponseData,
    ): T {
        return super.withNativeLoadResponse(mediaData, playbackConfig, commonPlayoutResponseData)
    }

    /**
     * Open for override; the requested URL, the URL actually played and the error are passed on in
     * that order, so an override sees the pair exactly as given.
     */
    override fun withFailover(
        mediaData: T,
        requestedPlaybackUrl: String,
        playbackUrl: String,
        error: PlayerError,
    ): T {
        return super.withFailover(mediaData, requestedPlaybackUrl, playbackUrl, error)
    }

    final override fun withTimedMetadata(
        mediaData: T,
        playbackTags: PlaybackTags,
    ): T {
        return super.withTimedMetadata(mediaData, playbackTags)
    }

    /**
     * millis is nullable, and both withPosition(m, 5000L) and withPosition(m, null) return m
     * itself, so a missing position needs no special case.
     */
    final override fun withPosition(
        mediaData: T,
        millis: Long?,
    ): T {
        return mediaData
    }

    /**
     * Ad progress goes to the default with millis and duration as given; nothing here checks that
     * millis lies within 0..duration.
     */
    final override fun withAdPosition(
        mediaData: T,
        millis: Long,
        duration: Long,
        adData: AdData,
        adBreakData: AdBreakData,
    ): T {
        return super.withAdPosition(mediaData, millis, duration, adData, adBreakData)
    }

    final override fun withLiveStarted(mediaData: T): T {
        return mediaData
    }

    /**
     * Seeks are ignored on both ends: this target position and the seek start hook (withSeekStart)
     * both return the input.
     */
    final override fun withSeekPosition(
        mediaData: T,
        millis: Long,
    ): T {
        return mediaData
    }

    final override fun withAdBreaks(
        mediaData: T,
        adBreakData: List<AdBreakData>,
    ): T {
        return super.withAdBreaks(mediaData, adBreakData)
    }

    final override fun withBitrate(
        mediaData: T,
        bitrate: Int,
    ): T {
        return mediaData
    }

    /**
     * Open to override, yet by default it leaves the metadata unchanged even for a null
     * textTrackMetadata; the audio track hook below goes to the interface default instead.
     */
    override fun withTextTrack(
        mediaData: T,
        textTrackMetadata: TrackMetadata?,
    ): T {
        return mediaData
    }

    /**
     * Live edge distance is dropped, so a delta of 0 or of 30000 ms leaves the same metadata.
     */
    final override fun withLiveEdgeDelta(
        mediaData: T,
        milliseconds: Long,
    ): T {
        return mediaData
    }

    final override fun withAdEnd(
        mediaData: T,
        adData: AdData,
        adBreakData: AdBreakData,
    ): T {
        return super.withAdEnd(mediaData, adData, adBreakData)
    }

    final override fun withPlayoutStopped(mediaData: T): T {
        return mediaData
    }

    /**
     * proxyConfig may be null and is forwarded as is; being open, this is where a subclass can
     * react to a change of ad insertion mode.
     */
    override fun withSsaiStrategy(
        mediaData: T,
        adInsertionMode: AdInsertionMode,
        proxyConfig: ProxyConfig?,
    ): T {
        return super.withSsaiStrategy(mediaData, adInsertionMode, proxyConfig)
    }

    final override fun withCompanionAdBreakLoaded(
        mediaData: T,
        companionAdBreakData: CompanionAdBreakData,
    ): T {
        return super.withCompanionAdBreakLoaded(mediaData, companionAdBreakData)
    }

    final override fun withPlaybackPaused(mediaData: T): T {
        return mediaData
    }

    /**
     * Companion ad position ticks reach the default with all five arguments in their original
     * order.
     */
    final override fun withCompanionAdPosition(
        mediaData: T,
        millis: Long,
        duration: Long,
        estimatedPeriod: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ): T {
        return super.withCompanionAdPosition(mediaData, millis, duration, estimatedPeriod, companionAdBreakData)
    }

    /**
     * Playhead updates, like withPosition and withCurrentTime, return the input, so no time value
     * of any kind changes T in this adapter.
     */
    final override fun withPlayheadPosition(
        mediaData: T,
        position: Long,
    ): T {
        return mediaData
    }

    final override fun withContentStarted(mediaData: T): T {
        return mediaData
    }

    final override fun withContentEnded(mediaData: T): T {
        return mediaData
    }

    final override fun withPlayerEvent(
        mediaData: T,
        playerEvent: ReasonedValue,
    ): T {
        return super.withPlayerEvent(mediaData, playerEvent)
    }

    final override fun withFrameRate(
        mediaData: T,
        frameRate: Float,
    ): T {
        return mediaData
    }

    final override fun withDuration(
        mediaData: T,
        duration: Long,
    ): T {
        return mediaData
    }

    final override fun withMilestone(
        mediaData: T,
        milestone: EventError,
    ): T {
        return super.withMilestone(mediaData, milestone)
    }

    final override fun withCompanionAdLoaded(
        mediaData: T,
        estimatedPeriod: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ): T {
        return super.withCompanionAdLoaded(mediaData, estimatedPeriod, companionAdBreakData)
    }

    /**
     * Final; assetMetadata may be null here and is forwarded without a check, leaving null
     * handling to the default.
     */
    final override fun withPlayoutMode(
        mediaData: T,
        commonPlayoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        streamType: VideoStreamType,
    ): T {
        return super.withPlayoutMode(mediaData, commonPlayoutResponseData, assetMetadata, streamType)
    }

    final override fun withNonLinearAdStart(
        mediaData: T,
        message: CreativeGroup,
    ): T {
        return super.withNonLinearAdStart(mediaData, message)
    }

    /**
     * plantimeSeconds is in seconds, unlike the millisecond positions above, but is ignored here,
     * so the unit has no effect.
     */
    final override fun withCurrentTime(
        mediaData: T,
        plantimeSeconds: Long,
    ): T {
        return mediaData
    }

    final override fun withScreenState(
        mediaData: T,
        screenMode: ScreenMode,
    ): T {
        return super.withScreenState(mediaData, screenMode)
    }

    final override fun withVodContent(mediaData: T): T {
        return mediaData
    }

    /**
     * Load errors, request errors and ad errors are all open, so a subclass can treat each kind of
     * failure differently; fatal errors and warnings are final.
     */
    override fun withLoadError(
        mediaData: T,
        error: PlayerError,
    ): T {
        return super.withLoadError(mediaData, error)
    }

    final override fun withAdDataLoaded(
        mediaData: T,
        adData: AdData,
        adBreakData: AdBreakData,
    ): T {
        return super.withAdDataLoaded(mediaData, adData, adBreakData)
    }

    final override fun withTimeRanges(
        mediaData: T,
        timeRanges: List<VideoStartUpTime>,
    ): T {
        return super.withTimeRanges(mediaData, timeRanges)
    }

    final override fun withNativeLoadPlayout(
        mediaData: T,
        playbackConfig: PlaybackConfig,
        commonPlayoutResponseData: CommonPlayoutResponseData,
    ): T {
        return super.withNativeLoadPlayout(mediaData, playbackConfig, commonPlayoutResponseData)
    }

    /**
     * Final and ignored, whereas withAssetMetadataUpdate further down is open; a subclass can
     * respond only to the update form.
     */
    final override fun withAssetMetadata(
        mediaData: T,
        assetMetadata: AssetMetadata?,
    ): T {
        return mediaData
    }

    final override fun withPrefetchCleared(mediaData: T): T {
        return mediaData
    }

    /**
     * Fatal errors always go to the default; a subclass cannot intercept them, unlike the open
     * playback and load error hooks.
     */
    final override fun withFatalError(
        mediaData: T,
        error: PlayerError,
    ): T {
        return super.withFatalError(mediaData, error)
    }

    final override fun withAdDataStart(
        mediaData: T,
        adData: AdData,
        adBreakData: AdBreakData,
    ): T {
        return super.withAdDataStart(mediaData, adData, adBreakData)
    }

    final override fun withAdBreakEnd(
        mediaData: T,
        adBreakData: AdBreakData,
    ): T {
        return super.withAdBreakEnd(mediaData, adBreakData)
    }

    /**
     * Open for override; with no override, the ads configuration response goes to the default.
     */
    override fun withVacResponse(
        mediaData: T,
        vacResponseData: VideoAdsConfigurationResponse,
    ): T {
        return super.withVacResponse(mediaData, vacResponseData)
    }

    /**
     * Open to override, but by default it returns the same metadata, including when assetMetadata
     * is null.
     */
    override fun withAssetMetadataUpdate(
        mediaData: T,
        assetMetadata: AssetMetadata?,
    ): T {
        return mediaData
    }

    final override fun withDroppedFrames(
        mediaData: T,
        dropped: Int,
    ): T {
        return mediaData
    }

    final override fun withBufferState(mediaData: T): T {
        return mediaData
    }

    final override fun withWarning(
        mediaData: T,
        error: PlayerFailureException,
    ): T {
        return super.withWarning(mediaData, error)
    }

    final override fun withAdBreakList(
        mediaData: T,
        adBreakList: List<AdBreakData>,
    ): T {
        return super.withAdBreakList(mediaData, adBreakList)
    }

    final override fun withSeekStart(mediaData: T): T {
        return mediaData
    }

    /**
     * Open to override; each initialisation stage reaches the default one call at a time, with no
     * ordering enforced here.
     */
    override fun withPrefetchStage(
        mediaData: T,
        state: InitialisationState,
    ): T {
        return super.withPrefetchStage(mediaData, state)
    }

    /**
     * The options map may hold null values; it goes to the default as the same map, without
     * filtering.
     */
    final override fun withOptions(
        mediaData: T,
        data: Map<String, Any?>,
    ): T {
        return super.withOptions(mediaData, data)
    }

    final override fun withReason(
        mediaData: T,
        reason: String?,
    ): T {
        return mediaData
    }

    final override fun withPlayoutCompleted(mediaData: T): T {
        return mediaData
    }

    final override fun withDeviceHealth(
        mediaData: T,
        metrics: PlayerMetrics,
    ): T {
        return super.withDeviceHealth(mediaData, metrics)
    }

    final override fun withElapsedTime(
        mediaData: T,
        elapsedTime: Long,
    ): T {
        return mediaData
    }

    /**
     * Open to override; with no override, request errors go to the default.
     */
    override fun withRequestError(
        mediaData: T,
        error: PlayerError,
    ): T {
        return super.withRequestError(mediaData, error)
    }

    final override fun withScreenChange(
        mediaData: T,
        presentationMode: PresentationMode,
    ): T {
        return super.withScreenChange(mediaData, presentationMode)
    }

    final override fun withException(
        mediaData: T,
        adException: AdException,
    ): T {
        return super.withException(mediaData, adException)
    }

    final override fun withMarkerPosition(
        mediaData: T,
        markerPosition: Long,
    ): T {
        return mediaData
    }

    final override fun withPlaybackRestarted(mediaData: T): T {
        return mediaData
    }

    /**
     * Reported metrics go to the default unchanged; an empty map is forwarded like any other.
     */
    final override fun withReportedMetrics(
        mediaData: T,
        metricsData: Map<String, Any?>,
    ): T {
        return super.withReportedMetrics(mediaData, metricsData)
    }

    final override fun withNonLinearAdPlayed(
        mediaData: T,
        message: CreativeGroup,
    ): T {
        return super.withNonLinearAdPlayed(mediaData, message)
    }

    final override fun withAdCompleted(
        mediaData: T,
        adData: AdData,
        adBreakData: AdBreakData,
    ): T {
        return super.withAdCompleted(mediaData, adData, adBreakData)
    }

    final override fun withUserMetadata(
        mediaData: T,
        userMetadata: SessionTrackingData,
    ): T {
        return super.withUserMetadata(mediaData, userMetadata)
    }

    final override fun withStreamStarted(mediaData: T): T {
        return mediaData
    }

    final override fun withAdCue(
        mediaData: T,
        event: SpliceEvent,
    ): T {
        return super.withAdCue(mediaData, event)
    }

    final override fun withUserAgent(
        mediaData: T,
        userAgent: String,
    ): T {
        return super.withUserAgent(mediaData, userAgent)
    }

    /**
     * adData is nullable while adBreakData is not, so an error raised outside any single ad still
     * has a break to pass along.
     */
    override fun withAdError(
        mediaData: T,
        error: PlayerError,
        adData: AdData?,
        adBreakData: AdBreakData,
    ): T {
        return super.withAdError(mediaData, error, adData, adBreakData)
    }

    final override fun withBreakReset(mediaData: T): T {
        return mediaData
    }

    /**
     * Open to override, and unlike the text track hook it defaults to the interface body rather
     * than returning the input.
     */
    override fun withAudioTrack(
        mediaData: T,
        trackMetadata: TrackMetadata,
    ): T {
        return super.withAudioTrack(mediaData, trackMetadata)
    }

    final override fun withAdBreakSkipped(
        mediaData: T,
        adBreakData: AdBreakData,
    ): T {
        return super.withAdBreakSkipped(mediaData, adBreakData)
    }

    /**
     * Open to override; config and a possibly null assetMetadata are forwarded in the same order
     * they arrive.
     */
    override fun withPlayoutAsset(
        mediaData: T,
        config: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): T {
        return super.withPlayoutAsset(mediaData, config, assetMetadata)
    }

    /**
     * Final, so playback failures always use the default body, even though withPlaybackError,
     * which takes the same AddonError type, is open.
     */
    final override fun withPlaybackFailure(
        mediaData: T,
        error: AddonError,
    ): T {
        return super.withPlaybackFailure(mediaData, error)
    }

    final override fun withPlayerEventSent(
        mediaData: T,
        playerEvent: ReasonedValue,
    ): T {
        return super.withPlayerEventSent(mediaData, playerEvent)
    }

    final override fun withInfo(
        mediaData: T,
        trackSelectionDecision: TrackSelectionDecision,
    ): T {
        return super.withInfo(mediaData, trackSelectionDecision)
    }

    /**
     * Volume is ignored, so muting with 0.0f or setting 1.0f gives back the same metadata.
     */
    final override fun withVolume(
        mediaData: T,
        volume: Float,
    ): T {
        return mediaData
    }
}
