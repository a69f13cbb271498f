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
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import app.errors.AdException
import app.errors.AddonError
import app.errors.PlayerError
import app.errors.PlayerFailureException
import app.playback.EventError
import app.playback.TrackSelectionDecision
import app.playback.VideoStreamType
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
import functions.BinaryFunction
import startup.VideoStartUpTime
import media.scte35.SpliceEvent

/**
 * Wraps any [BaseMetadataAddon] and applies listener-triggered state transitions
 * to the addon's metadata via the [PlaybackMetadataUpdater] abstraction.
 *
 * Listener calls are intercepted so that lifecycle events triggered by the player also
 * update the wrapped addon's metadata before they are forwarded to it.
 *
 * When the wrapped addon's adapter is a [DelegatingMetadataAdapter], each transition is
 * applied both to its delegated metadata and to the addon's own metadata.
 */
public class MetadataTrackingAddon(
    public val wrappedAddon: BaseMetadataAddon<Any, PlaybackMetadataUpdater<Any>>,
) : AddonListener,
    AdEventListener,
    SsaiConfigurator,
    PrefetchStageListener {
    /**
     * Evaluated once, at construction, so an adapter swapped in later is not seen here. Null when
     * the adapter is not a DelegatingMetadataAdapter, which selects the plain branch in
     * applyMetadataTransform. Type arguments are erased, so the cast checks only the class, not
     * <Any, Any>.
     */
    private val metadataStore: DelegatingMetadataAdapter<Any, Any>? =
        wrappedAddon.getAdapter() as? DelegatingMetadataAdapter<Any, Any>

    private fun noOp(): Unit = Unit

    /**
     * Applies a metadata transition defined as a function of
     *   `(PlaybackMetadataUpdater<T>, metadata) -> metadata`
     *
     * When the wrapped addon uses a [DelegatingMetadataAdapter], the transition is first
     * applied to the delegated metadata and then to the addon's own metadata.
     *
     * For plain addons (no delegation), the updater is applied directly to the addon's metadata.
     */
    private fun applyMetadataTransform(
        metadataTransformFunction: BinaryFunction<PlaybackMetadataUpdater<Any>?, Any?, Any?>,
    ) {
        // In the delegating branch the transform runs twice: first on the composited adapter with
        // the extracted delegated state, then on the addon's own adapter with metadata that
        // already carries the advanced delegated state. A transform therefore has to give correct
        // results on both updaters. It must also not assume it runs once per event. Nothing is
        // stored until the final setMetadata, so if either call throws, the addon's metadata is
        // left as it was. The exception then propagates out of the listener method before the
        // event is forwarded.
        if (metadataStore != null) {
            // Step 1: extract the delegated state from the addon's metadata.
            val composedState = metadataStore.extractState(wrappedAddon.getMetadata())

            // Step 2: apply the transition to the composite updater, yielding the next composed state.
            val nextComposedState = metadataTransformFunction.invoke(
                metadataStore.getCompositedAdapter(),
                composedState,
            )

            // Step 3: write the advanced delegated metadata back via withState.
            val updatedCompositeMetadata = metadataStore.withState(
                wrappedAddon.getMetadata(),
                nextComposedState,
            )

            // Step 4: apply the transition to the addon's own updater with the new composite metadata.
            wrappedAddon.setMetadata(
                metadataTransformFunction.invoke(wrappedAddon.getAdapter(), updatedCompositeMetadata),
            )
        } else {
            // No delegation: apply the transition directly to the addon's own state.
            wrappedAddon.setMetadata(
                metadataTransformFunction.invoke(wrappedAddon.getAdapter(), wrappedAddon.getMetadata()),
            )
        }
    }

    override fun onNativeLoadResponse(
        nativeLoadData: PlaybackConfig,
        playoutResponseData: CommonPlayoutResponseData,
    ) {
        // Every override advances the metadata before forwarding. The wrapped addon's callback
        // therefore already sees the state produced by this event.
        applyMetadataTransform(NativeLoadResponseTransform(nativeLoadData, playoutResponseData))
        // Forwarding goes through AddonListener.AddonDefaults with wrappedAddon as the receiver,
        // not through a direct call on the addon.
        AddonListener.AddonDefaults.onNativeLoadResponse(wrappedAddon, nativeLoadData, playoutResponseData)
    }

    override fun onDurationChanged(durationInMilliseconds: Long) {
        applyMetadataTransform(DurationChangedTransform(durationInMilliseconds))
        wrappedAddon.onDurationChanged(durationInMilliseconds)
    }

    /**
     * Only the metadata advances. The wrapped addon is not called for this event.
     */
    override fun onCurrentTimeChanged(currentTimeInMillis: Long) {
        applyMetadataTransform(CurrentTimeChangedTransform(currentTimeInMillis))
    }

    override fun onUserMetadata(userMetadata: SessionTrackingData) {
        applyMetadataTransform(UserMetadataTransform(userMetadata))
        wrappedAddon.onUserMetadata(userMetadata)
    }

    override fun validatePlayout(
        nativeLoadData: PlaybackConfig,
        playoutResponseData: CommonPlayoutResponseData,
    ): Boolean {
        applyMetadataTransform(ValidatePlayoutTransform(nativeLoadData, playoutResponseData))
        // The transition runs before validation, so it is applied whether or not the playout is
        // accepted. The Boolean comes from the AddonDefaults call on the wrapped addon.
        return AddonListener.AddonDefaults.validatePlayout(wrappedAddon, nativeLoadData, playoutResponseData)
    }

    override fun setAdBreaks(adBreaks: List<AdBreakData>) {
        applyMetadataTransform(SetAdBreaksTransform(adBreaks))
        AddonListener.AddonDefaults.setAdBreaks(wrappedAddon, adBreaks)
    }

    override fun onTextTrackChanged(textTrack: TrackMetadata?) {
        // A null track is passed through unchanged. The transform has to accept null.
        applyMetadataTransform(TextTrackChangedTransform(textTrack))
        wrappedAddon.onTextTrackChanged(textTrack)
    }

    override fun onVideoAdsConfigurationReceived(vacResponse: VideoAdsConfigurationResponse) {
        applyMetadataTransform(VideoAdsConfigurationTransform(vacResponse))
        wrappedAddon.onVideoAdsConfigurationReceived(vacResponse)
    }

    override fun configure(
        strategy: AdInsertionMode,
        ssaiConfiguration: ProxyConfig?,
    ) {
        applyMetadataTransform(ConfigureTransform(strategy, ssaiConfiguration))
        // A null ssaiConfiguration is passed through unchanged to both the transform and the
        // wrapped addon.
        wrappedAddon.configure(strategy, ssaiConfiguration)
    }

    override fun onLiveEdgeDeltaChanged(liveEdgeDelta: Long) {
        applyMetadataTransform(LiveEdgeDeltaChangedTransform(liveEdgeDelta))
        wrappedAddon.onLiveEdgeDeltaChanged(liveEdgeDelta)
    }

    override fun bitrateChanged(bitrateBps: Int) {
        applyMetadataTransform(BitrateChangedTransform(bitrateBps))
        wrappedAddon.bitrateChanged(bitrateBps)
    }

    override fun frameRateChanged(frameRate: Float) {
        applyMetadataTransform(FrameRateChangedTransform(frameRate))
        wrappedAddon.frameRateChanged(frameRate)
    }

    /**
     * Always returns an empty list without asking the wrapped addon. Each call still counts as a
     * transition, so repeated queries advance the metadata repeatedly.
     */
    override fun getExpectedTimedID3Tags(): List<String> {
        applyMetadataTransform(ExpectedTimedId3TagsTransform)
        return emptyList()
    }

    /**
     * Always empty, as with getExpectedTimedID3Tags. The transition still runs on every call.
     */
    override fun getSSAIAdverts(): List<AdBreakData> {
        applyMetadataTransform(SsaiAdvertsTransform)
        return emptyList()
    }

    /**
     * Unlike the other callbacks, this one replaces the metadata outright instead of transforming
     * the current value.
     */
    override fun startSession(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo,
    ): Boolean {
        // Replaces the metadata with one newly created by the adapter for this session.
        wrappedAddon.setMetadata(
            wrappedAddon
                .getAdapter()
                .createMetadata(sessionItem, sessionOptions, userMetadata, prefetchStage, remoteConfigData),
        )
        // The metadata has already been replaced, even when this returns false. The new metadata
        // comes from createMetadata alone, with no transform applied, so the delegated state is
        // whatever createMetadata puts in it.
        return wrappedAddon.startSession(sessionItem, sessionOptions, userMetadata, prefetchStage, remoteConfigData)
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        applyMetadataTransform(AdBreakDataReceivedTransform(adBreaks))
        // Forwarded through the AdEventListener default with wrappedAddon as the receiver.
        AdEventListener.AdEventListenerDefaults.onAdBreakDataReceived2(wrappedAddon, adBreaks)
    }

    override fun onAdBreakDataUpdated(adBreaks: List<AdBreakData>) {
        // The receiver is this wrapper, not wrappedAddon, and no transition is applied here
        // directly.
        AdEventListener.AdEventListenerDefaults.onAdBreakDataUpdated2(this, adBreaks)
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        applyMetadataTransform(AdBreakEndedTransform(adBreak))
        wrappedAddon.onAdBreakEnded(adBreak)
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        applyMetadataTransform(AdBreakStartedTransform(adBreak))
        wrappedAddon.onAdBreakStarted(adBreak)
    }

    override fun onAdCueProcessed(adCue: SpliceEvent) {
        applyMetadataTransform(AdCueProcessedTransform(adCue))
        wrappedAddon.onAdCueProcessed(adCue)
    }

    override fun onAdEnded(
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        applyMetadataTransform(AdEndedTransform(adData, adBreak))
        wrappedAddon.onAdEnded(adData, adBreak)
    }

    override fun onAdError(
        error: PlayerError,
        adData: AdData?,
        adBreak: AdBreakData,
    ) {
        // adData may be null. The transform and the wrapped addon both receive it unchanged.
        applyMetadataTransform(AdErrorTransform(error, adData, adBreak))
        wrappedAddon.onAdError(error, adData, adBreak)
    }

    override fun onAdInsertionException(exception: AdException) {
        applyMetadataTransform(AdInsertionExceptionTransform(exception))
        // Forwarded through the AdEventListener default, not by a direct call on the wrapped
        // addon.
        AdEventListener.AdEventListenerDefaults.onAdInsertionException2(wrappedAddon, exception)
    }

    override fun onAdPositionUpdate(
        adPosition: Long,
        adBreakPosition: Long,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        applyMetadataTransform(AdPositionUpdateTransform(adPosition, adBreakPosition, adData, adBreak))
        wrappedAddon.onAdPositionUpdate(adPosition, adBreakPosition, adData, adBreak)
    }

    override fun onAdSkipped(
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        applyMetadataTransform(AdSkippedTransform(adData, adBreak))
        AdEventListener.AdEventListenerDefaults.onAdSkipped2(wrappedAddon, adData, adBreak)
    }

    override fun onAdStarted(
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        applyMetadataTransform(AdStartedTransform(adData, adBreak))
        wrappedAddon.onAdStarted(adData, adBreak)
    }

    override fun onAdaptiveTrackSelectionInfoChanged(info: TrackSelectionDecision) {
        applyMetadataTransform(AdaptiveTrackSelectionInfoChangedTransform(info))
        wrappedAddon.onAdaptiveTrackSelectionInfoChanged(info)
    }

    override fun onAddonError(error: AddonError) {
        applyMetadataTransform(AddonErrorTransform(error))
        wrappedAddon.onAddonError(error)
    }

    override fun onAddonErrorResolved(error: AddonError) {
        applyMetadataTransform(AddonErrorResolvedTransform(error))
        wrappedAddon.onAddonErrorResolved(error)
    }

    /**
     * A null position is passed through unchanged to both the transform and the wrapped addon.
     */
    override fun onBookmarkSet(positionInMs: Long?) {
        applyMetadataTransform(BookmarkSetTransform(positionInMs))
        wrappedAddon.onBookmarkSet(positionInMs)
    }

    override fun onCdnSwitched(
        failoverUrl: String,
        failoverCdn: String,
        error: PlayerError,
    ) {
        applyMetadataTransform(CdnSwitchedTransform(failoverUrl, failoverCdn, error))
        // The failover URL, CDN and error go to the transform first, then to the wrapped addon, in
        // the same order.
        wrappedAddon.onCdnSwitched(failoverUrl, failoverCdn, error)
    }

    override fun onCompanionAdBreakCurrentTimeChanged(
        companionAdPosition: Long,
        companionAdBreakPosition: Long,
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ) {
        applyMetadataTransform(
            CompanionAdBreakCurrentTimeChangedTransform(
                companionAdPosition,
                companionAdBreakPosition,
                companionAdData,
                companionAdBreakData,
            ),
        )
        // Forwarded through the AdEventListener default with wrappedAddon as the receiver, after
        // the transition.
        AdEventListener.AdEventListenerDefaults.onCompanionAdBreakCurrentTimeChanged2(
            wrappedAddon,
            companionAdPosition,
            companionAdBreakPosition,
            companionAdData,
            companionAdBreakData,
        )
    }

    override fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {
        applyMetadataTransform(CompanionAdBreakEndedTransform(companionAdBreakData))
        AddonListener.AddonDefaults.onCompanionAdBreakEnded(wrappedAddon, companionAdBreakData)
    }

    override fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {
        applyMetadataTransform(CompanionAdBreakShownTransform(companionAdBreakData))
        AddonListener.AddonDefaults.onCompanionAdBreakShown(wrappedAddon, companionAdBreakData)
    }

    override fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {
        applyMetadataTransform(CompanionAdBreakStartedTransform(companionAdBreakData))
        AddonListener.AddonDefaults.onCompanionAdBreakStarted(wrappedAddon, companionAdBreakData)
    }

    override fun onCompanionAdEnded(
        adData: CompanionAd,
        adBreak: CompanionAdBreakData,
    ) {
        applyMetadataTransform(CompanionAdEndedTransform(adData, adBreak))
        AdEventListener.AdEventListenerDefaults.onCompanionAdEnded2(wrappedAddon, adData, adBreak)
    }

    override fun onCompanionAdStarted(
        adData: CompanionAd,
        adBreak: CompanionAdBreakData,
    ) {
        applyMetadataTransform(CompanionAdStartedTransform(adData, adBreak))
        AdEventListener.AdEventListenerDefaults.onCompanionAdStarted2(wrappedAddon, adData, adBreak)
    }

    override fun onDeviceHealthUpdate(deviceHealth: PlayerMetrics) {
        applyMetadataTransform(DeviceHealthUpdateTransform(deviceHealth))
        wrappedAddon.onDeviceHealthUpdate(deviceHealth)
    }

    override fun onDroppedFrames(droppedFrames: Int) {
        applyMetadataTransform(DroppedFramesTransform(droppedFrames))
        wrappedAddon.onDroppedFrames(droppedFrames)
    }

    override fun onEndOfEventMarkerReceived(markerPositionInMillis: Long) {
        applyMetadataTransform(EndOfEventMarkerReceivedTransform(markerPositionInMillis))
        wrappedAddon.onEndOfEventMarkerReceived(markerPositionInMillis)
    }

    override fun onExternalPlaybackEnded(screen: PresentationMode) {
        applyMetadataTransform(ExternalPlaybackEndedTransform(screen))
        wrappedAddon.onExternalPlaybackEnded(screen)
    }

    override fun onExternalPlaybackStarted(screen: PresentationMode) {
        applyMetadataTransform(ExternalPlaybackStartedTransform(screen))
        wrappedAddon.onExternalPlaybackStarted(screen)
    }

    override fun onNonLinearAdEnded(nonLinearAdData: CreativeGroup) {
        applyMetadataTransform(NonLinearAdEndedTransform(nonLinearAdData))
        AddonListener.AddonDefaults.onNonLinearAdEnded(wrappedAddon, nonLinearAdData)
    }

    override fun onNonLinearAdShown(nonLinearAdData: CreativeGroup) {
        applyMetadataTransform(NonLinearAdShownTransform(nonLinearAdData))
        AddonListener.AddonDefaults.onNonLinearAdShown(wrappedAddon, nonLinearAdData)
    }

    override fun onNonLinearAdStarted(nonLinearAdData: CreativeGroup) {
        applyMetadataTransform(NonLinearAdStartedTransform(nonLinearAdData))
        AddonListener.AddonDefaults.onNonLinearAdStarted(wrappedAddon, nonLinearAdData)
    }

    override fun onPositionDiscontinuity(reason: String?) {
        applyMetadataTransform(PositionDiscontinuityTransform(reason))
        wrappedAddon.onPositionDiscontinuity(reason)
    }

    override fun onReportAdBreakStarted(adBreak: AdBreakData) {
        applyMetadataTransform(ReportAdBreakStartedTransform(adBreak))
        wrappedAddon.onReportAdBreakStarted(adBreak)
    }

    /**
     * The receiver is this wrapper, not wrappedAddon, as for onReportCompanionAdQuartileReached.
     */
    override fun onReportAdQuartileReached(
        quartile: QuartileEvent,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        // No metadata state transition from a quartile-progress callback.
        AdEventListener.AdEventListenerDefaults.onReportAdQuartileReached2(this, quartile, adData, adBreak)
    }

    override fun onReportAdStarted(
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        applyMetadataTransform(ReportAdStartedTransform(adData, adBreak))
        wrappedAddon.onReportAdStarted(adData, adBreak)
    }

    override fun onReportCompanionAdQuartileReached(
        quartile: QuartileEvent,
        adData: CompanionAd,
        adBreak: CompanionAdBreakData,
    ) {
        // No metadata state transition from a quartile-progress callback.
        AdEventListener.AdEventListenerDefaults.onReportCompanionAdQuartileReached2(
            this,
            quartile,
            adData,
            adBreak,
        )
    }

    /**
     * Metadata only. The wrapped addon is not called.
     */
    override fun onSSAISessionReleased() {
        applyMetadataTransform(SsaiSessionReleasedTransform)
    }

    override fun onScreenStateChanged(screenState: ScreenMode) {
        applyMetadataTransform(ScreenStateChangedTransform(screenState))
        AddonListener.AddonDefaults.onScreenStateChanged(wrappedAddon, screenState)
    }

    override fun onSessionEndAfterContentFinished() {
        // The argument-free transforms are single shared instances. Their effect depends only on
        // the metadata they are given.
        applyMetadataTransform(SessionEndAfterContentFinishedTransform)
        wrappedAddon.onSessionEndAfterContentFinished()
    }

    override fun onSessionErrored() {
        applyMetadataTransform(SessionErroredTransform)
        wrappedAddon.onSessionErrored()
    }

    override fun onSessionKilled() {
        applyMetadataTransform(SessionKilledTransform)
        wrappedAddon.onSessionKilled()
    }

    override fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>) {
        applyMetadataTransform(SessionVideoStartUpTimeGatheredTransform(times))
        wrappedAddon.onSessionVideoStartUpTimeGathered(times)
    }

    override fun onStartupMilestone(milestone: EventError) {
        applyMetadataTransform(StartupMilestoneTransform(milestone))
        wrappedAddon.onStartupMilestone(milestone)
    }

    override fun onStartupOptionsChanged(options: Map<String, Any>) {
        applyMetadataTransform(StartupOptionsChangedTransform(options))
        wrappedAddon.onStartupOptionsChanged(options)
    }

    override fun onTimedMetaData(timedMetaData: PlaybackTags) {
        applyMetadataTransform(TimedMetaDataTransform(timedMetaData))
        wrappedAddon.onTimedMetaData(timedMetaData)
    }

    override fun onVideoQualityCapApplied(event: ReasonedValue) {
        applyMetadataTransform(VideoQualityCapAppliedTransform(event))
        wrappedAddon.onVideoQualityCapApplied(event)
    }

    override fun onVideoQualityCapRequested(event: ReasonedValue) {
        applyMetadataTransform(VideoQualityCapRequestedTransform(event))
        wrappedAddon.onVideoQualityCapRequested(event)
    }

    /**
     * Always empty. No transition, and the wrapped addon is not asked.
     */
    override fun provideAdvertisingOverlayViews(): List<ViewPurpose> = emptyList()

    /**
     * Reports the wrapped addon's name, so the wrapper is identified as that addon.
     */
    override fun name(): String = wrappedAddon.name()

    /**
     * The transition sees the incoming error. The caller gets whatever the wrapped addon returns,
     * which may be a different error.
     */
    override fun nativePlayerDidError(error: PlayerError): PlayerError {
        applyMetadataTransform(NativePlayerDidErrorTransform(error))
        return wrappedAddon.nativePlayerDidError(error)
    }

    override fun nativePlayerDidSeek(positionInMs: Long) {
        applyMetadataTransform(NativePlayerDidSeekTransform(positionInMs))
        wrappedAddon.nativePlayerDidSeek(positionInMs)
    }

    override fun nativePlayerDidWarning(warning: PlayerFailureException) {
        applyMetadataTransform(NativePlayerDidWarningTransform(warning))
        wrappedAddon.nativePlayerDidWarning(warning)
    }

    override fun nativePlayerIsBuffering() {
        applyMetadataTransform(NativePlayerIsBufferingTransform)
        wrappedAddon.nativePlayerIsBuffering()
    }

    /**
     * Metadata only. The volume is not forwarded to the wrapped addon.
     */
    override fun nativePlayerVolumeDidChange(volume: Float) {
        applyMetadataTransform(NativePlayerVolumeDidChangeTransform(volume))
    }

    override fun nativePlayerWillPause() {
        applyMetadataTransform(NativePlayerWillPauseTransform)
        wrappedAddon.nativePlayerWillPause()
    }

    override fun nativePlayerWillPlay() {
        applyMetadataTransform(NativePlayerWillPlayTransform)
        wrappedAddon.nativePlayerWillPlay()
    }

    override fun nativePlayerWillSeek(positionInMs: Long) {
        applyMetadataTransform(NativePlayerWillSeekTransform(positionInMs))
        wrappedAddon.nativePlayerWillSeek(positionInMs)
    }

    override fun nativePlayerWillSetAudioTrack() {
        applyMetadataTransform(NativePlayerWillSetAudioTrackTransform)
        wrappedAddon.nativePlayerWillSetAudioTrack()
    }

    override fun nativePlayerWillStop() {
        applyMetadataTransform(NativePlayerWillStopTransform)
        wrappedAddon.nativePlayerWillStop()
    }

    override fun notifyAdvertisingWasDisabled(streamVariant: StreamVariant) {
        // The receiver is this wrapper, and no transition is applied for this event.
        AddonListener.AddonDefaults.notifyAdvertisingWasDisabled(this, streamVariant)
    }

    override fun onRangeInMillisecondsChanged(rangeInMilliseconds: ClosedRange<Long>) {
        // The range is passed as given. An empty range, where start is greater than end, is not
        // filtered here.
        applyMetadataTransform(RangeInMillisecondsChangedTransform(rangeInMilliseconds))
        AddonListener.AddonDefaults.onRangeInMillisecondsChanged(wrappedAddon, rangeInMilliseconds)
    }

    override fun onPlayheadPosition(currentTimeInMillis: Long) {
        applyMetadataTransform(PlayheadPositionTransform(currentTimeInMillis))
        wrappedAddon.onPlayheadPosition(currentTimeInMillis)
    }

    override fun reportPlayerNetworkAccessEvent(reportedMetrics: Map<String, Any>) {
        applyMetadataTransform(PlayerNetworkAccessEventTransform(reportedMetrics))
        wrappedAddon.reportPlayerNetworkAccessEvent(reportedMetrics)
    }

    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: VideoStreamType,
    ) {
        applyMetadataTransform(SessionDidRetryTransform(playoutResponseData, assetMetadata, mode))
        // The transition receives the retried playout and mode before the wrapped addon does.
        wrappedAddon.sessionDidRetry(playoutResponseData, assetMetadata, mode)
    }

    override fun sessionFailedToRetry(error: PlayerError) {
        applyMetadataTransform(SessionFailedToRetryTransform(error))
        AddonListener.AddonDefaults.sessionFailedToRetry(wrappedAddon, error)
    }

    override fun sessionWillEnd() {
        applyMetadataTransform(SessionWillEndTransform)
        wrappedAddon.sessionWillEnd()
    }

    override fun sessionWillRetry(error: PlayerError) {
        applyMetadataTransform(SessionWillRetryTransform(error))
        // The retry transition runs before the wrapped addon is told. Its metadata already
        // reflects the pending retry.
        wrappedAddon.sessionWillRetry(error)
    }

    override fun sessionWillStart(assetMetadata: AssetMetadata?) {
        applyMetadataTransform(SessionWillStartTransform(assetMetadata))
        wrappedAddon.sessionWillStart(assetMetadata)
    }

    /**
     * Always true, whatever the metadata says. The wrapped addon is not asked.
     */
    override fun shouldSessionEnd(): Boolean {
        applyMetadataTransform(ShouldSessionEndTransform)
        return true
    }

    /**
     * Metadata only. The wrapped addon is not called.
     */
    override fun skipCurrentAdBreak() {
        applyMetadataTransform(SkipCurrentAdBreakTransform)
    }

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
        // Metadata only. The asset metadata is not forwarded to the wrapped addon.
        applyMetadataTransform(UpdateAssetMetadataTransform(assetMetadata))
    }

    override fun updatePrefetchStage(prefetchStage: InitialisationState) {
        applyMetadataTransform(UpdatePrefetchStageTransform(prefetchStage))
        // Metadata advances to the new stage before the wrapped addon hears of it.
        wrappedAddon.updatePrefetchStage(prefetchStage)
    }

    override fun userAgentDidChange(userAgent: String) {
        applyMetadataTransform(UserAgentDidChangeTransform(userAgent))
        wrappedAddon.userAgentDidChange(userAgent)
    }

    override fun userInputWaitEnded() {
        applyMetadataTransform(UserInputWaitEndedTransform)
        wrappedAddon.userInputWaitEnded()
    }

    override fun userInputWaitStarted() {
        applyMetadataTransform(UserInputWaitStartedTransform)
        wrappedAddon.userInputWaitStarted()
    }

    override fun videoSizeChanged(
        width: Int,
        height: Int,
    ) {
        // Metadata only. Width and height are not forwarded to the wrapped addon.
        applyMetadataTransform(VideoSizeChangedTransform(width, height))
    }

    override fun onAudioTrackChanged(audioTrack: TrackMetadata) {
        applyMetadataTransform(AudioTrackChangedTransform(audioTrack))
        wrappedAddon.onAudioTrackChanged(audioTrack)
    }

    override fun onPlayoutUpdated(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ) {
        applyMetadataTransform(PlayoutUpdatedTransform(playoutResponseData, assetMetadata))
        wrappedAddon.onPlayoutUpdated(playoutResponseData, assetMetadata)
    }
}
