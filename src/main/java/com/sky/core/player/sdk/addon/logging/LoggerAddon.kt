/*
 * An addon that listens to player, session and ad events and writes most of them to a logger taken
 * from dependency injection, without changing playback. Event callbacks either log a decoded
 * message (often followed by the argument's string form), pass the call to the interface's default
 * implementation through super, or do nothing. The methods the player queries return fixed
 * answers: empty lists for overlay views, SSAI adverts and expected ID3 tags, and true for the
 * session-end, load and initialise checks. The only state is the logger, which is resolved lazily
 * on first use. No call order is required beyond what the listener interfaces impose.
 */
package com.sky.core.player.sdk.addon.logging

import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import ads3.AdBreakData
import ads3.AdData
import ads3.AdEventListener
import ads3.AdQuartileListener
import ads3.CompanionAd
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.QuartileEvent
import ads3.StreamVariant
import ads3.ViewPurpose
import app.errors.AddonError
import app.errors.AdException
import app.errors.PlayerError
import app.errors.PlayerFailureException
import app.playback.EventError
import app.playback.TrackSelectionDecision
import app.playback.VideoStreamType
import startup.VideoStartUpTime
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.ReasonedValue
import com.sky.core.player.addon.common.data.track.TrackMetadata
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.internal.util.formatDuration
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.PlaybackConfig
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.addon.common.playout.PresentationMode
import com.sky.core.player.addon.common.playout.ScreenMode
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.addon.common.util.appendTrackSelection
import media.scte35.SpliceEvent
import org.kodein.di.instance
import strings.StringDecoder

/**
 * Implements three listener interfaces so that one instance can be registered for player, ad and
 * ad-quartile events; namespace defaults to a decoded string and is passed on when the logger is
 * resolved.
 */
internal class LoggerAddon(
    namespace: String = StringDecoder.decode(33182),
    injector: CommonDi,
) : AddonListener, AdEventListener, AdQuartileListener {

    // The logger is resolved with the namespace as factory argument
    private val logger: Logger2 by injector.di.instance(arg = namespace)

    /**
     * Returns a decoded string as this addon's name.
     */
    override fun name(): String = StringDecoder.decode(33208)

    /**
     * Video size changes are ignored: they are not logged and not passed to a default.
     */
    override fun videoSizeChanged(width: Int, height: Int) {

    }

    /**
     * Quality cap requests and applications are not logged; both go to the interface defaults.
     */
    override fun onVideoQualityCapRequested(reasonedValue: ReasonedValue) {
        super.onVideoQualityCapRequested(reasonedValue)
    }

    override fun onVideoQualityCapApplied(reasonedValue: ReasonedValue) {
        super.onVideoQualityCapApplied(reasonedValue)
    }


    /**
     * Input-wait start and end are empty, so they leave no trace in the log.
     */
    public override fun userInputWaitStarted() {
    }

    public override fun notifyAdvertisingWasDisabled(streamVariant: StreamVariant) {
        super.notifyAdvertisingWasDisabled(streamVariant)
    }

    /**
     * Returns an empty list, so this addon adds no overlay views; the call itself is logged.
     */
    public override fun provideAdvertisingOverlayViews(): List<ViewPurpose> {
        logger.debug(StringDecoder.decode(33299))
        return emptyList()
    }

    /**
     * Only logs the request; nothing here skips the ad break.
     */
    public override fun skipCurrentAdBreak() {
        logger.debug(StringDecoder.decode(33306))
    }

    /**
     * Retry outcomes are passed to the interface defaults rather than logged.
     */
    public override fun sessionWillRetry(error: PlayerError) {
        super.sessionWillRetry(error)
    }

    public override fun sessionFailedToRetry(error: PlayerError) {
        super.sessionFailedToRetry(error)
    }

    public override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        streamType: VideoStreamType,
    ) {
        super.sessionDidRetry(playoutResponseData, assetMetadata, streamType)
    }

    /**
     * Supplies no SSAI ad breaks; an empty list comes back on every call.
     */
    public override fun getSSAIAdverts(): List<AdBreakData> {
        logger.debug(StringDecoder.decode(33203))
        return emptyList()
    }

    /**
     * The reason is nullable, and string interpolation prints "null" when it is absent, so the log
     * line is still written.
     */
    public override fun onPositionDiscontinuity(reason: String?) {
        logger.debug("${StringDecoder.decode(33289)}$reason")
    }

    /**
     * The ad reporting callbacks go to the interface defaults; ad lifecycle logging happens in the
     * onAd* methods further down.
     */
    public override fun onReportAdStarted(adData: AdData, adBreak: AdBreakData) {
        super.onReportAdStarted(adData, adBreak)
    }

    public override fun onReportAdQuartileReached(
        quartile: QuartileEvent,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        super.onReportAdQuartileReached(quartile, adData, adBreak)
    }

    public override fun onReportCompanionAdQuartileReached(
        quartile: QuartileEvent,
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ) {
        super.onReportCompanionAdQuartileReached(quartile, companionAdData, companionAdBreakData)
    }

    public override fun onReportAdBreakStarted(adBreak: AdBreakData) {
        super.onReportAdBreakStarted(adBreak)
    }

    /**
     * Logs the marker position in milliseconds as a raw Long.
     */
    public override fun onEndOfEventMarkerReceived(markerPositionInMillis: Long) {
        logger.debug("${StringDecoder.decode(33288)}$markerPositionInMillis")
    }

    public override fun onTimedMetaData(timedMetaData: PlaybackTags) {
        logger.debug("${StringDecoder.decode(33298)}$timedMetaData")
    }

    /**
     * A null bookmark position is logged as the text "null".
     */
    public override fun onBookmarkSet(positionInMs: Long?) {
        logger.debug("${StringDecoder.decode(33262)}$positionInMs")
    }

    /**
     * The three session-ending callbacks only log a fixed decoded message each, with no arguments.
     */
    public override fun onSessionKilled() {

        logger.debug(StringDecoder.decode(33293))

    }

    public override fun onSessionEndAfterContentFinished() {
        logger.debug(StringDecoder.decode(33291))
    }

    public override fun onSSAISessionReleased() {
        logger.debug(StringDecoder.decode(33290))
    }

    /**
     * Ad lifecycle callbacks log a fixed message; the ad and break data are not included.
     */
    public override fun onAdEnded(adData: AdData, adBreak: AdBreakData) {

        logger.debug(StringDecoder.decode(33231))

    }

    public override fun onAdStarted(adData: AdData, adBreak: AdBreakData) {
        logger.debug(StringDecoder.decode(33244))
    }

    public override fun onAdSkipped(adData: AdData, adBreak: AdBreakData) {
        logger.debug(StringDecoder.decode(33241))
    }

    /**
     * The error and nullable ad data are not written out; only the decoded message is logged.
     */
    public override fun onAdError(
        error: PlayerError,
        adData: AdData?,
        adBreak: AdBreakData,
    ) {
        logger.debug(StringDecoder.decode(33234))
    }

    /**
     * Insertion exceptions go to the interface default and are not logged here.
     */
    public override fun onAdInsertionException(adException: AdException) {
        super.onAdInsertionException(adException)
    }

    public override fun onAdPositionUpdate(
        adPosition: Long,
        adBreakPosition: Long,
        adData: AdData,
        adBreak: AdBreakData,
    ) {

        // Both positions are logged at verbose level rather than debug, each after its own decoded
        // label.
        logger.verbose("${StringDecoder.decode(33237)}$adPosition${StringDecoder.decode(33238)}$adBreakPosition")

    }

    /**
     * Logs that break data arrived, without the size or content of the list.
     */
    public override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        logger.debug(StringDecoder.decode(33221))
    }

    public override fun onAdBreakStarted(adBreak: AdBreakData) {
        logger.debug(StringDecoder.decode(33225))
    }

    public override fun onAdBreakEnded(adBreak: AdBreakData) {
        logger.debug(StringDecoder.decode(33223))
    }

    /**
     * Companion ad callbacks mirror the linear ad ones: a fixed decoded message at debug level.
     */
    public override fun onCompanionAdEnded(
        adData: CompanionAd,
        adBreak: CompanionAdBreakData,
    ) {

        logger.debug(StringDecoder.decode(33281))

    }

    public override fun onCompanionAdStarted(
        adData: CompanionAd,
        adBreak: CompanionAdBreakData,
    ) {
        logger.debug(StringDecoder.decode(33284))
    }

    public override fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {
        logger.debug(StringDecoder.decode(33278))
    }

    public override fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {
        logger.debug(StringDecoder.decode(33276))
    }

    public override fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {
        logger.debug(StringDecoder.decode(33274))
    }

    public override fun onCompanionAdBreakCurrentTimeChanged(
        companionAdPosition: Long,
        companionAdBreakPosition: Long,
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ) {
        // Companion position ticks are logged at verbose level, like the linear ad position
        // updates.
        logger.verbose("${StringDecoder.decode(33271)}$companionAdPosition${StringDecoder.decode(33272)}$companionAdBreakPosition")
    }

    /**
     * Non-linear ad events go to the interface defaults.
     */
    public override fun onNonLinearAdStarted(nonLinearAd: CreativeGroup) {
        super.onNonLinearAdStarted(nonLinearAd)
    }

    public override fun onNonLinearAdShown(nonLinearAd: CreativeGroup) {
        super.onNonLinearAdShown(nonLinearAd)
    }

    public override fun onNonLinearAdEnded(nonLinearAd: CreativeGroup) {
        super.onNonLinearAdEnded(nonLinearAd)
    }

    public override fun bitrateChanged(bitrateBps: Int) {
        // The bitrate is logged in bits per second, unconverted.
        logger.debug("${StringDecoder.decode(33200)}$bitrateBps")
    }

    public override fun frameRateChanged(frameRate: Float) {
        // Frame rate changes go to verbose, unlike bitrate changes, which go to debug.
        logger.verbose("${StringDecoder.decode(33201)}$frameRate")
    }

    public override fun onLiveEdgeDelta(liveEdgeDelta: Long) {
        logger.debug("${StringDecoder.decode(33199)}$liveEdgeDelta")
    }

    public override fun onAdQuartileReached(
        quartile: QuartileEvent,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        // Only the quartile value is logged; the ad and break are not.
        logger.debug("${StringDecoder.decode(33193)}$quartile")
    }

    /**
     * Reported quartiles are ignored; only reached quartiles are logged.
     */
    public override fun onAdQuartileReported(
        quartile: QuartileEvent,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
    }

    public override fun onCompanionAdQuartileReached(
        quartile: QuartileEvent,
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ) {
        logger.debug("${StringDecoder.decode(33310)}$quartile")
    }

    public override fun onCurrentTimeUpdated(currentTimeInMillis: Long) {
        // Both time callbacks log the position in milliseconds at verbose level, each with a
        // different decoded prefix.
        logger.verbose("${StringDecoder.decode(33300)}$currentTimeInMillis")
    }

    public override fun onCurrentTimeChanged(currentTimeInMillis: Long) {

        logger.verbose("${StringDecoder.decode(33187)}$currentTimeInMillis")
    }

    public override fun onDurationChanged(durationInMilliseconds: Long) {
        logger.debug("${StringDecoder.decode(33186)}$durationInMilliseconds")
    }

    public override fun onSeekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>) {
        // The range is printed with ClosedRange's toString, for example "0..3600000".
        logger.debug("${StringDecoder.decode(33302)}$rangeInMilliseconds")
    }

    /**
     * No timed ID3 tags are requested; the list is always empty.
     */
    public override fun getExpectedTimedID3Tags(): List<String> {
        logger.debug(StringDecoder.decode(33202))
        return emptyList()
    }

    /**
     * Logs only that a playout response arrived; the response and metadata are not read.
     */
    public override fun onPlayoutResponse(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) {
        logger.debug(StringDecoder.decode(33312))
    }

    public override fun sessionWillEnd() {
        logger.debug(StringDecoder.decode(33303))
    }

    public override fun sessionWillStart(assetMetadata: AssetMetadata?) {
        logger.debug(StringDecoder.decode(33304))

    }

    /**
     * Returns true, so this addon never holds back the end of a session.
     */
    public override fun shouldSessionEnd(): Boolean {
        logger.debug(StringDecoder.decode(33305))
        return true
    }

    public override fun onSessionErrored() {
        logger.debug(StringDecoder.decode(33292))

    }

    /**
     * Startup milestones go to the interface default.
     */
    public override fun onStartupMilestone(startupMilestone: EventError) {
        super.onStartupMilestone(startupMilestone)
    }

    public override fun userInputWaitEnded() {

    }

    public override fun onAdBreaksChanged(adBreaks: List<AdBreakData>) {
        super.onAdBreaksChanged(adBreaks)
    }

    /**
     * Addon errors and their resolution go to the interface defaults without logging.
     */
    public override fun onAddonError(addonError: AddonError) {
        super.onAddonError(addonError)
    }

    public override fun onAddonErrorResolved(addonError: AddonError) {
        super.onAddonErrorResolved(addonError)
    }

    public override fun onStartupOptionsChanged(params: Map<String, Any>) {
        super.onStartupOptionsChanged(params)
    }

    /**
     * Updated asset metadata is ignored.
     */
    public override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {

    }

    public override fun reportPlayerNetworkAccessEvent(params: Map<String, Any>) {
        super.reportPlayerNetworkAccessEvent(params)
    }

    /**
     * External playback and screen-mode changes go to the interface defaults.
     */
    public override fun onExternalPlaybackStarted(presentationMode: PresentationMode) {
        super.onExternalPlaybackStarted(presentationMode)
    }

    public override fun onExternalPlaybackEnded(presentationMode: PresentationMode) {
        super.onExternalPlaybackEnded(presentationMode)
    }

    public override fun onScreenStateChanged(screenMode: ScreenMode) {
        super.onScreenStateChanged(screenMode)
    }

    /**
     * Logs the dropped-frame count and the metrics object's string form at debug level.
     */
    public override fun onDroppedFrames(droppedFrames: Int) {
        logger.debug("${StringDecoder.decode(33287)}$droppedFrames")
    }

    public override fun onDeviceHealthUpdate(deviceHealth: PlayerMetrics) {
        logger.debug("${StringDecoder.decode(33286)}$deviceHealth")
    }

    /**
     * The native player lifecycle callbacks log a fixed message; only the seek callbacks add the
     * position in milliseconds.
     */
    public override fun nativePlayerIsBuffering() {
        logger.debug(StringDecoder.decode(33214))
    }

    public override fun nativePlayerWillSeek(positionInMs: Long) {
        logger.debug("${StringDecoder.decode(33217)}$positionInMs")
    }

    public override fun nativePlayerDidSeek(positionInMs: Long) {
        logger.debug("${StringDecoder.decode(33211)}$positionInMs")
    }

    public override fun nativePlayerWillSetAudioTrack() {
        logger.debug(StringDecoder.decode(33218))
    }

    public override fun nativePlayerWillPause() {
        logger.debug(StringDecoder.decode(33215))
    }

    public override fun nativePlayerWillPlay() {
        logger.debug(StringDecoder.decode(33216))
    }

    public override fun nativePlayerWillStop() {
        logger.debug(StringDecoder.decode(33219))

    }

    /**
     * The expression body returns the same error through also, so the player gets the original
     * error back, and it is logged along the way.
     */
    public override fun nativePlayerDidError(error: PlayerError) = error.also {
        logger.debug("${StringDecoder.decode(33210)}$it")
    }

    public override fun onPlaybackLoad(
        nativeLoadData: PlaybackConfig,
        playoutResponseData: CommonPlayoutResponseData,
    ) {
        logger.debug(StringDecoder.decode(33185))

    }

    /**
     * Returns true whatever the config and response are, so this addon never blocks a load.
     */
    public override fun canLoadPlayback(
        nativeLoadData: PlaybackConfig,
        playoutResponseData: CommonPlayoutResponseData,
    ): Boolean {
        logger.debug(StringDecoder.decode(33196))

        return true
    }

    /**
     * The only callback logged at warning level; the exception's toString follows the decoded
     * prefix.
     */
    public override fun nativePlayerDidWarning(warning: PlayerFailureException) {
        logger.warning("${StringDecoder.decode(33213)}$warning")

    }

    /**
     * Volume changes are ignored.
     */
    public override fun nativePlayerVolumeDidChange(volume: Float) {

    }

    /**
     * None of the arguments are read; the call is logged and initialisation reports success with
     * true.
     */
    public override fun initialise(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo,
    ): Boolean {
        logger.debug(StringDecoder.decode(33207))

        return true
    }

    public override fun userAgentDidChange(userAgent: String) {
        super.userAgentDidChange(userAgent)
    }

    /**
     * Logs the arrival of the ads configuration response without its content.
     */
    public override fun onVacResponse(vacResponse: VideoAdsConfigurationResponse) {
        logger.debug(StringDecoder.decode(33198))

    }

    public override fun onUserMetadataChanged(userMetadata: SessionTrackingData) {
        logger.debug(StringDecoder.decode(33189))
    }

    public override fun onCdnSwitched(
        failoverUrl: String,
        failoverCdn: String,
        error: PlayerError,
    ) {
        // Puts URL, CDN and error on one line, each preceded by its own decoded label.
        logger.debug("${StringDecoder.decode(33266)}$failoverUrl${StringDecoder.decode(33267)}$failoverCdn${StringDecoder.decode(33268)}$error")
    }

    /**
     * Text track changes are ignored; audio track changes go to the interface default.
     */
    public override fun onTextTrackChanged(trackMetadata: TrackMetadata?) {

    }

    public override fun onAudioTrackChanged(trackMetadata: TrackMetadata) {
        super.onAudioTrackChanged(trackMetadata)
    }

    public override fun onAdaptiveTrackSelectionInfoChanged(info: TrackSelectionDecision) {
        // Builds the whole decision as one string, so each selection change produces a single
        // debug line.
        val adaptiveTrackLog = buildString {
            // trackTypeAlias values 2 and 1 each get their own decoded label; any other value
            // falls to a third label rather than failing.
            val trackType = when (info.trackTypeAlias) {
                2 -> {
                    StringDecoder.decode(33247)
                }

                1 -> {
                    StringDecoder.decode(33248)
                }

                else -> {
                    StringDecoder.decode(33246)
                }
            }

            append(StringDecoder.decode(33249))
            append(trackType)

            append(StringDecoder.decode(33250))
            append(info.selectionReasonAlias)

            append(StringDecoder.decode(33251))
            // The extension writes the selected track details into the same builder, between the
            // reason and the bandwidth fields.
            info.appendTrackSelection(this)

            append(StringDecoder.decode(33252))
            append(info.allocatedBandwidthAlias)

            // The same decoded text is appended before allocatable and before measured bandwidth.
            append(StringDecoder.decode(33253))
            append(info.allocatableBandwidthAlias)
            append(StringDecoder.decode(33253))
            append(info.measuredBandwidthAlias)

            append(StringDecoder.decode(33254))
            // The fraction is formatted with a decoded format pattern; the same pattern is used
            // again for the drop percentage below.
            append(StringDecoder.decode(33255).format(info.bandwidthFractionAlias))

            append(StringDecoder.decode(33257))
            append(info.bufferedDurationMsAlias)

            append(StringDecoder.decode(33258))

            // The drop percentage is nullable; when it is null its label and value are left out,
            // and the line ends after the buffered-duration text.
            if (info.bufHealthTrendBitrateDropPercentageAlias != null) {
                append(StringDecoder.decode(33259))
                append(StringDecoder.decode(33255).format(info.bufHealthTrendBitrateDropPercentageAlias))
            }
        }

        // The built text is logged once, after a decoded prefix.
        logger.debug("${StringDecoder.decode(33261)}$adaptiveTrackLog")

    }

    public override fun onAdBreakDataUpdated(adBreaks: List<AdBreakData>) {
        super.onAdBreakDataUpdated(adBreaks)
    }

    public override fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>) {
        // ifEmpty turns an empty list into null, so the safe calls below skip both the join and
        // the log, and an empty list writes nothing.
        val startUpTimes = times.ifEmpty { null }

        // Each entry becomes label, a decoded separator and the formatted duration, and entries
        // are joined with another decoded separator; two entries give label1, separator,
        // duration1, joiner, label2, separator, duration2.
        startUpTimes?.joinToString(
            separator = StringDecoder.decode(33295),
            transform = { startupTime ->
                "${startupTime.label}${StringDecoder.decode(10464)}${startupTime.duration.formatDuration()}"
            }
        )?.also { startupTime ->
            logger.debug("${StringDecoder.decode(33296)}$startupTime")
        }
    }

    public override fun onAdCueProcessed(adCue: SpliceEvent) {
        // Logs the splice event's id and placement position, each after its own decoded label.
        logger.debug("${StringDecoder.decode(33227)}${adCue.id}${StringDecoder.decode(33228)}${adCue.placementPosition}")
    }

}
