/*
 * Decides which ad breaks must play when playback starts or when the user seeks, and counts how
 * much content has played since the last ad break ended. onCurrentTimeChanged adds small playhead
 * steps to watchedMs, and onAdBreakEnded sets it back to zero. getEnforcedBreaksForSeeking reads
 * watchedMs through shouldEnforceAdBreak, together with the options in rules. initialise accepts
 * only some playback types. Most other player, session and ad callbacks do nothing or pass to the
 * default body of AdBreakPolicy or AdEventListener.
 */
package com.sky.core.player.sdk.addon.adbreakpolicy

import strings.StringDecoder

import com.sky.core.player.addon.common.ReasonedValue
import com.sky.core.player.addon.common.data.track.TrackMetadata
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.PlaybackConfig
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.addon.common.playout.PresentationMode
import com.sky.core.player.addon.common.playout.ScreenMode
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse

import ads3.AdBreakData
import ads3.AdBreakType
import ads3.AdData
import ads3.AdEventListener
import ads3.AdStatus
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.QuartileEvent
import ads3.StreamVariant
import ads3.ViewPurpose

import media.scte35.SpliceEvent
import app.playback.EventError
import app.playback.VideoStreamType
import app.playback.TrackSelectionDecision
import app.errors.AdException
import app.errors.AddonError
import app.errors.PlayerError
import app.errors.PlayerFailureException
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import startup.VideoStartUpTime

import kotlin.math.abs
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * watchedMs and lastPlayheadMs are shared state: playhead callbacks write them, onAdBreakEnded
 * resets watchedMs, and the seek decision reads it. rules is read again on every decision.
 */
class AdBreakPolicyAddonImpl(
    val rules: AdBreakPolicyOptions
) : AdBreakPolicy, AdEventListener {

    /**
     * Milliseconds of content counted as watched since construction or since the last
     * onAdBreakEnded. shouldEnforceAdBreak compares it with contentPlaybackThreshold after
     * converting that threshold from seconds.
     */
    var watchedMs: Long = 0
    /**
     * Starts at 0, so a first time update at 600000 ms counts as a jump and adds nothing to
     * watchedMs.
     */
    private var lastPlayheadMs: Long = 0

    override fun nativePlayerWillPlay() {}

    override fun nativePlayerWillPause() {}
    override fun nativePlayerWillStop() {}
    override fun nativePlayerIsBuffering() {}

    /**
     * The qualified super call selects the default body that AdBreakPolicy provides, and other
     * qualified forwards below work the same way.
     */
    override fun nativePlayerDidWarning(warning: PlayerFailureException) {

        super<AdBreakPolicy>.nativePlayerDidWarning(warning)
    }

    override fun nativePlayerDidError(error: PlayerError): PlayerError {
        return super<AdBreakPolicy>.nativePlayerDidError(error)
    }

    override fun nativePlayerWillSeek(position: Long) {}
    override fun nativePlayerDidSeek(position: Long) {}
    override fun nativePlayerVolumeDidChange(volume: Float) {}
    override fun nativePlayerWillSetAudioTrack() {}

    override fun sessionWillStart(assetMetadata: AssetMetadata?) {

    }

    override fun onPlayoutResponse(playoutData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) {
        super<AdBreakPolicy>.onPlayoutResponse(playoutData, assetMetadata)
    }

    override fun sessionWillEnd() {

    }

    override fun userAgentDidChange(userAgent: String) {
        super<AdBreakPolicy>.userAgentDidChange(userAgent)
    }

    /**
     * This addon asks for no overlay views.
     */
    override fun provideAdvertisingOverlayViews(): List<ViewPurpose> {
        return emptyList<ViewPurpose>()
    }

    override fun canLoadPlayback(
        playbackConfig: PlaybackConfig,
        playoutData: CommonPlayoutResponseData
    ): Boolean {
        return super<AdBreakPolicy>.canLoadPlayback(playbackConfig, playoutData)
    }

    /**
     * True unless rules.ignoreWatchedFlag is set; unlike the overload taking a playback type, it
     * does not check the type.
     */
    override fun shouldSkipWatchedAdBreaks(): Boolean {
        return !rules.ignoreWatchedFlag
    }

    override fun reportPlayerNetworkAccessEvent(data: Map<String, Any>) {
        super<AdBreakPolicy>.reportPlayerNetworkAccessEvent(data)
    }

    override fun videoSizeChanged(width: Int, height: Int) {

    }

    override fun frameRateChanged(fps: Float) {

    }

    override fun onStartupOptionsChanged(newOptions: Map<String, Any>) {
        super<AdBreakPolicy>.onStartupOptionsChanged(newOptions)
    }

    override fun onScreenStateChanged(mode: ScreenMode) {
        super<AdBreakPolicy>.onScreenStateChanged(mode)
    }

    /**
     * Requires both that ignoreWatchedFlag is off and that the playback type reports isVod();
     * otherwise watched breaks are not skipped.
     */
    override fun shouldSkipWatchedAdBreaks(playbackType: CommonPlaybackType): Boolean {
        return !rules.ignoreWatchedFlag && playbackType.isVod()
    }

    override fun onExternalPlaybackStarted(
        mode: PresentationMode
    ) {
        super<AdBreakPolicy>.onExternalPlaybackStarted(mode)
    }

    override fun onExternalPlaybackEnded(
        mode: PresentationMode
    ) {
        super<AdBreakPolicy>.onExternalPlaybackEnded(mode)
    }

    override fun notifyAdvertisingWasDisabled(
        streamVariant: StreamVariant
    ) {
        super<AdBreakPolicy>.notifyAdvertisingWasDisabled(streamVariant)
    }

    override fun skipCurrentAdBreak() {

    }

    override fun onSeekableRangeChanged(range: ClosedRange<Long>) {
        super<AdBreakPolicy>.onSeekableRangeChanged(range)
    }

    override fun bitrateChanged(bitrate: Int) {}

    override fun onLiveEdgeDelta(delta: Long) {}

    override fun onDurationChanged(durationInMillis: Long) {}

    fun onBufferedTimeChanged(bufferedTimeInMillis: Long) {}

    /**
     * Example: last 10000, now 10500 gives delta 500, which is added; now 70000 gives 59500, which
     * is not added. Because of abs, small backward steps also add to watchedMs, and a delta of
     * exactly 2000 is not counted.
     */
    override fun onCurrentTimeChanged(currentTimeInMillis: Long) {
        // only small steps count as watched content; larger jumps are seeks
        val delta = abs(currentTimeInMillis - lastPlayheadMs)
        if (delta < 2000L) {
            watchedMs += delta
        }
        // This is updated in both branches, so after a seek, counting continues from the new
        // position rather than from the old one.
        lastPlayheadMs = currentTimeInMillis
    }

    override fun onPlaybackLoad(
        playbackConfig: PlaybackConfig,
        playoutData: CommonPlayoutResponseData
    ) = super<AdBreakPolicy>.onPlaybackLoad(playbackConfig, playoutData)

    override fun onTextTrackChanged(trackMetadata: TrackMetadata?) {

    }

    override fun onSessionVideoStartUpTimeGathered(videoStartUpTime: List<VideoStartUpTime>) {
        super<AdBreakPolicy>.onSessionVideoStartUpTimeGathered(videoStartUpTime)
    }

    override fun onDeviceHealthUpdate(deviceHealth: PlayerMetrics) {
        super<AdBreakPolicy>.onDeviceHealthUpdate(deviceHealth)
    }

    override fun onDroppedFrames(numFrames: Int) {

    }

    override fun onPositionDiscontinuity(adMarker: String?) {

    }

    override fun userInputWaitEnded() {

    }

    override fun userInputWaitStarted() {

    }

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {}

    override fun onSessionKilled() {

    }

    override fun sessionWillRetry(error: PlayerError) {
        super<AdBreakPolicy>.sessionWillRetry(error)
    }

    override fun sessionDidRetry(
        playoutData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        retryInfo: VideoStreamType
    ) {
        super<AdBreakPolicy>.sessionDidRetry(playoutData, assetMetadata, retryInfo)
    }

    /**
     * Always reports that the session may end.
     */
    override fun shouldSessionEnd(): Boolean {
        return true
    }


    override fun sessionFailedToRetry(error: PlayerError) {
        super<AdBreakPolicy>.sessionFailedToRetry(error)
    }

    override fun onCdnSwitched(previousCdn: String, newCdn: String, error: PlayerError) {
        super<AdBreakPolicy>.onCdnSwitched(previousCdn, newCdn, error)
    }


    /**
     * This addon supplies no server-side ad breaks.
     */
    override fun getSSAIAdverts(): List<AdBreakData> {
        return emptyList()
    }

    /**
     * Decides, for one break, whether a seek from seekStartMs to seekEndMS must play it. The
     * threshold converts seconds to ms, so 300 becomes 300000, and the comparison is inclusive. A
     * break with an empty ads list is never enforced, because any on an empty list is false.
     */
    private fun shouldEnforceAdBreak(
        seekStartMs: Long, seekEndMS: Long, b: AdBreakData,
        seenAtLeastOneAdBreakInFull: Boolean
    ): Boolean {
        // check if content playback threshold is satisfied
        val playedBeforeThreshold =
            watchedMs <= rules.contentPlaybackThreshold.toDuration(DurationUnit.SECONDS)
                .inWholeMilliseconds


        // Example: threshold 300 s, watchedMs 120000, some break fully watched, and
        // ignoreContentPlaybackTime false, so every break returns false. The threshold only
        // applies once at least one break has been watched in full.
        if (seenAtLeastOneAdBreakInFull
            && rules.ignoreContentPlaybackTime.not()
            && playedBeforeThreshold
        ) {
            return false
        }
        // Both ends are inclusive. When seekStartMs is greater than seekEndMS the range is empty
        // and no break matches. A matched break is enforced if any ad is Unwatched, or if
        // ignoreWatchedFlag makes any ad count.
        if (b.startTime >= seekStartMs && b.startTime <= seekEndMS) {
            return b.ads.any { a -> a.status == AdStatus.Unwatched || rules.ignoreWatchedFlag }
        }
        return false
    }

    override fun getExpectedTimedID3Tags(): List<String> {
        return emptyList<String>()
    }

    /**
     * Start at 0 returns every pre-roll. Otherwise it returns mid-rolls whose start matches to the
     * whole second, and inWholeSeconds truncates. For example, a break at 600400 and a start at
     * 600900 both give 600 and match, while 599900 gives 599 and does not. Breaks with a null
     * positionWithinStream never match.
     */
    override fun getEnforcedBreaksForPlaybackStart(
        startTimeMS: Long,
        adBreaks: List<AdBreakData>
    ): List<AdBreakData> {
        return if (startTimeMS == 0L) {
            adBreaks
                .filter { it.positionWithinStream?.type == AdBreakType.PreRoll }
        } else {
            adBreaks
                .filter { adBreak ->
                    (adBreak.startTime.milliseconds.inWholeSeconds
                            == startTimeMS.milliseconds.inWholeSeconds)
                            && (adBreak.positionWithinStream?.type
                            == AdBreakType.MidRoll)
                }
        }
    }

    /**
     * Filters by range and watch state, then handles pre-rolls, then trims the result according to
     * enforcementStrategy. The returned order is the input order of adBreaks.
     */
    override fun getEnforcedBreaksForSeeking(
        seekStartMs: Long,
        seekEndMS: Long,
        adBreaks: List<AdBreakData>
    ): List<AdBreakData> {

        // This is computed over all given breaks, not just those inside the seek range, so a fully
        // watched break anywhere turns on the threshold check.
        val seenAtLeastOneAdBreakInFull = adBreaks.any { adBreak ->
            allAdsWatched(adBreak)
        }
        // It is built as a mutable list so the removeAll below can drop pre-rolls in place.
        var filteredBreaks: List<AdBreakData> = adBreaks.filter {
            shouldEnforceAdBreak(
                seekStartMs,
                seekEndMS,
                it,
                seenAtLeastOneAdBreakInFull = seenAtLeastOneAdBreakInFull
            )
        }.toMutableList()

        // With alwaysShowPreroll, pre-rolls stay and the flag records whether one is present.
        // Without it, every pre-roll is removed and the flag is false.
        val isOnlyOnePreRoll = if (rules.alwaysShowPreroll) {
            filteredBreaks.any { it.positionWithinStream?.type == AdBreakType.PreRoll }
        } else {
            (filteredBreaks as MutableList<AdBreakData>)
                .removeAll { it.positionWithinStream?.type == AdBreakType.PreRoll }
            false
        }

        // This is true when any mid-roll remains; together with the size-one check below, it means
        // the single remaining break is a mid-roll.
        val isOnlyOneMidroll =
            filteredBreaks.any { it.positionWithinStream?.type == AdBreakType.MidRoll }


        // The result is cleared when nothing matched, when there was no input, or when the seek is
        // not forward. A zero-length seek with a break exactly at that position matches in
        // shouldEnforceAdBreak but is dropped here.
        if (filteredBreaks.isEmpty()
            || seekStartMs >= seekEndMS || adBreaks.isEmpty()
        ) {
            filteredBreaks = emptyList()
        } else if (filteredBreaks.size == 1
            && (isOnlyOneMidroll || isOnlyOnePreRoll)
        ) {
            // a single pre-roll or mid-roll is kept as it is
        } else {
            // Example: filtered [A, B, C] with maxAdBreaksToPlayOnSeek 2 gives [A, B] for FURTHEST
            // and [B, C] for CLOSEST, while ALL keeps all three. These are the earliest or latest
            // breaks only if adBreaks is sorted by start time. take and takeLast throw
            // IllegalArgumentException for a negative count and return the whole list when the
            // count exceeds its size.
            when (rules.enforcementStrategy) {
                EnforcementStrategy.ALL -> {

                }

                EnforcementStrategy.FURTHEST -> {
                    filteredBreaks =
                        filteredBreaks.take(rules.maxAdBreaksToPlayOnSeek)
                }

                EnforcementStrategy.CLOSEST -> {
                    filteredBreaks =
                        filteredBreaks.takeLast(rules.maxAdBreaksToPlayOnSeek)
                }
            }
        }
        return filteredBreaks
    }

    /**
     * Only the asset type decides the result, and the other arguments are ignored. The when has no
     * else branch, so a new CommonPlaybackType value stops this from compiling until it is placed
     * in one group.
     */
    override fun initialise(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo
    ): Boolean {
        return when(sessionItem.assetType) {
            CommonPlaybackType.Vod, CommonPlaybackType.VodStb, CommonPlaybackType.FullEventReplay, CommonPlaybackType.Clip -> true
            CommonPlaybackType.Linear, CommonPlaybackType.LiveStb, CommonPlaybackType.Preview, CommonPlaybackType.SingleLiveEvent, CommonPlaybackType.Download -> false
        }
    }

    override fun onUserMetadataChanged(userMetadata: SessionTrackingData) {
        super<AdBreakPolicy>.onUserMetadataChanged(userMetadata)
    }

    override fun onVacResponse(videoAdsConfigurationResponse: VideoAdsConfigurationResponse) {
        super<AdBreakPolicy>.onVacResponse(videoAdsConfigurationResponse)
    }

    companion object {
        /**
         * This is the value watchedMs is reset to when an ad break ends.
         */
        private const val ZERO_MS: Long = 0

        /**
         * This runs once, when the companion object is initialised, which happens before any
         * instance exists and so before name() decodes its string.
         */
        init {
            StringDecoder.register(AdBreakPolicyAddonImpl::class.java, 389)
        }
    }

    override fun onSessionErrored() {

    }

    override fun onEndOfEventMarkerReceived(endOfEventTimeMs: Long) {

    }

    /**
     * A break with no ads counts as not watched, so an empty break never sets
     * seenAtLeastOneAdBreakInFull.
     */
    private fun allAdsWatched(b: AdBreakData) =
        b.ads.isNotEmpty() && b.ads.all { it.status == AdStatus.Watched }


    /**
     * The name is decoded through StringDecoder on each call rather than cached.
     */
    override fun name(): String {
        return StringDecoder.decode(15798)
    }

    override fun onAdBreaksChanged(breaks: List<AdBreakData>) = super<AdBreakPolicy>.onAdBreaksChanged(breaks)

    override fun onAdCueProcessed(spliceEvent: SpliceEvent) = super<AdBreakPolicy>.onAdCueProcessed(spliceEvent)

    override fun onAdaptiveTrackSelectionInfoChanged(trackSelectionDecision: TrackSelectionDecision) {
        super<AdBreakPolicy>.onAdaptiveTrackSelectionInfoChanged(trackSelectionDecision)
    }

    override fun onAddonError(error: AddonError) {
        super<AdBreakPolicy>.onAddonError(error)
    }

    override fun onAddonErrorResolved(error: AddonError) {
        super<AdBreakPolicy>.onAddonErrorResolved(error)
    }

    /**
     * Ad event callbacks pass to AdEventListener defaults, except the companion break shown, ended
     * and started callbacks, which use AdBreakPolicy defaults.
     */
    override fun onAdBreakStarted(adBreak: AdBreakData) = super<AdEventListener>.onAdBreakStarted(adBreak)

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) = super<AdEventListener>.onAdBreakDataReceived(adBreaks)

    override fun onAdBreakDataUpdated(adBreaks: List<AdBreakData>) = super<AdEventListener>.onAdBreakDataUpdated(adBreaks)

    /**
     * After any break ends, the content threshold counts from zero again. lastPlayheadMs is kept,
     * so the next step is measured from the last position seen.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        watchedMs = ZERO_MS
    }

    override fun onAdInsertionException(adException: AdException) = super<AdEventListener>.onAdInsertionException(adException)

    override fun onAdStarted(
        ad: AdData,
        adBreak: AdBreakData,
    ) = super<AdEventListener>.onAdStarted(ad, adBreak)

    override fun onAdPositionUpdate(positionInMS: Long, durationInMS: Long, ad: AdData, adBreak: AdBreakData) = super<AdEventListener>.onAdPositionUpdate(positionInMS, durationInMS, ad, adBreak)

    override fun onAdEnded(ad: AdData, adBreak: AdBreakData) = super<AdEventListener>.onAdEnded(ad, adBreak)

    override fun onAdSkipped(
        ad: AdData,
        adBreak: AdBreakData,
    ) = super<AdEventListener>.onAdSkipped(ad, adBreak)

    override fun onAdError(error: PlayerError, ad: AdData?, adBreak: AdBreakData) = super<AdEventListener>.onAdError(error, ad, adBreak)

    override fun onReportAdBreakStarted(adBreak: AdBreakData) = super<AdEventListener>.onReportAdBreakStarted(adBreak)

    override fun onReportAdStarted(ad: AdData, adBreak: AdBreakData) = super<AdEventListener>.onReportAdStarted(ad, adBreak)

    override fun onReportAdQuartileReached(quartile: QuartileEvent, ad: AdData, adBreak: AdBreakData) = super<AdEventListener>.onReportAdQuartileReached(quartile,ad,adBreak)

    override fun onCompanionAdBreakCurrentTimeChanged(positionMS: Long, durationMS: Long, companionAd: CompanionAd, companionAdBreak: CompanionAdBreakData) = super<AdEventListener>.onCompanionAdBreakCurrentTimeChanged(positionMS, durationMS, companionAd, companionAdBreak)

    /**
     * This one and the companion break ended and started callbacks forward to AdBreakPolicy rather
     * than AdEventListener.
     */
    override fun onCompanionAdBreakShown(companionAdBreak: CompanionAdBreakData) = super<AdBreakPolicy>.onCompanionAdBreakShown(companionAdBreak)

    override fun onCompanionAdEnded(companionAd: CompanionAd, companionAdBreak: CompanionAdBreakData) = super<AdEventListener>.onCompanionAdEnded(companionAd, companionAdBreak)

    override fun onCompanionAdBreakEnded(companionAdBreak: CompanionAdBreakData) = super<AdBreakPolicy>.onCompanionAdBreakEnded(companionAdBreak)

    override fun onCompanionAdBreakStarted(companionAdBreak: CompanionAdBreakData) = super<AdBreakPolicy>.onCompanionAdBreakStarted(companionAdBreak)

    override fun onCompanionAdStarted(companionAd: CompanionAd, companionAdBreak: CompanionAdBreakData) = super<AdEventListener>.onCompanionAdStarted(companionAd, companionAdBreak)

    override fun onReportCompanionAdQuartileReached(quartile: QuartileEvent, companionAd: CompanionAd, companionAdBreak: CompanionAdBreakData) = super<AdEventListener>.onReportCompanionAdQuartileReached(quartile, companionAd, companionAdBreak)

    override fun onAudioTrackChanged(trackMetadata: TrackMetadata) {
        super<AdBreakPolicy>.onAudioTrackChanged(trackMetadata)
    }

    override fun onTimedMetaData(playbackTags: PlaybackTags) {
        super<AdBreakPolicy>.onTimedMetaData(playbackTags)
    }

    override fun onVideoQualityCapApplied(reason: ReasonedValue) {
        super<AdBreakPolicy>.onVideoQualityCapApplied(reason)
    }

    override fun onVideoQualityCapRequested(reason: ReasonedValue) {
        super<AdBreakPolicy>.onVideoQualityCapRequested(reason)
    }

    override fun onSessionEndAfterContentFinished() {
    }

    override fun onNonLinearAdStarted(creativeGroup: CreativeGroup) {
        super<AdBreakPolicy>.onNonLinearAdStarted(creativeGroup)
    }

    override fun onNonLinearAdShown(creativeGroup: CreativeGroup) {
        super<AdBreakPolicy>.onNonLinearAdShown(creativeGroup)
    }

    override fun onNonLinearAdEnded(creativeGroup: CreativeGroup) {
        super<AdBreakPolicy>.onNonLinearAdEnded(creativeGroup)
    }

    override fun onStartupMilestone(eventError: EventError) {
        super<AdBreakPolicy>.onStartupMilestone(eventError)
    }

    override fun onSSAISessionReleased() {
    }

    override fun onBookmarkSet(bookmark: Long?) {
    }
}
