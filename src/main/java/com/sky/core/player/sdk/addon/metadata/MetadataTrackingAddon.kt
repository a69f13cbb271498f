/*
 * Wraps a metadata-carrying addon and, for each player, ad and session callback it receives, first
 * advances the wrapped addon's metadata and then forwards the call to it. Each callback builds a
 * transform for its event arguments and hands it to applyMetadataTransform. That method either
 * runs the transform once against the addon's own adapter, or runs it twice when the adapter also
 * keeps a delegated state: first on the delegated state, then on the addon's metadata. The addon's
 * metadata property is the only state here; it is read and replaced on every call. The initialise
 * callback is different: it replaces the metadata with a freshly created one rather than
 * transforming it.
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
     * The adapter is fetched and tested once, at construction, so the delegating or plain path
     * chosen in applyMetadataTransform stays fixed for this wrapper's lifetime. The as? cast gives
     * null for any other adapter class. Because of type erasure, only the adapter's class is
     * checked at runtime, not its type arguments.
     */
    private val metadataStore: DelegatingMetadataAdapter<Any, Any>? =
        wrappedAddon.getMetadataAdapter() as? DelegatingMetadataAdapter<Any, Any>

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
        metadataTransformFunction: BinaryFunction<PlaybackMetadataUpdater<Any>, Any, Any>,
    ) {
        // metadataStore is a val, so this null check smart-casts it for the steps below. With
        // delegation, the same transform object is invoked twice with different first arguments.
        // Suppose the addon metadata M holds delegated state S. The transform gives S' from the
        // composited adapter and S, withState gives M1 from M and S', and the transform then gives
        // M2 from the addon's adapter and M1. wrappedAddon.metadata is assigned only at the end of
        // either branch. So an exception in any step leaves the previous metadata in place, and
        // the callback that called this never reaches the wrapped addon.
        if (metadataStore != null) {
            // Step 1: extract the delegated state from the addon's metadata.
            val composedState = metadataStore.extractState(wrappedAddon.metadata)

            // Step 2: apply the transition to the composite updater, yielding the next composed state.
            val nextComposedState = metadataTransformFunction.invoke(
                metadataStore.compositedAdapter,
                composedState,
            )

            // Step 3: write the advanced delegated metadata back via withState.
            val updatedCompositeMetadata = metadataStore.withState(
                wrappedAddon.metadata,
                nextComposedState,
            )

            // Step 4: apply the transition to the addon's own updater with the new composite metadata.
            wrappedAddon.metadata =
                metadataTransformFunction.invoke(wrappedAddon.getMetadataAdapter(), updatedCompositeMetadata)
        } else {
            // No delegation: apply the transition directly to the addon's own state.
            wrappedAddon.metadata =
                metadataTransformFunction.invoke(wrappedAddon.getMetadataAdapter(), wrappedAddon.metadata)
        }
    }

    /**
     * Every forwarding callback below follows this order: transform first, then forward. The
     * wrapped addon's handler therefore already sees metadata that reflects the event it is being
     * told about.
     */
    override fun onPlaybackLoad(
        nativeLoadData: PlaybackConfig,
        playoutResponseData: CommonPlayoutResponseData,
    ) {
        applyMetadataTransform(PlayoutGroupForwarder<Any>(nativeLoadData, playoutResponseData))
        wrappedAddon.onPlaybackLoad(nativeLoadData, playoutResponseData)
    }

    /**
     * The duration in milliseconds goes unchanged to both the transform and the wrapped addon; no
     * unit conversion happens here.
     */
    override fun onDurationChanged(durationInMilliseconds: Long) {
        applyMetadataTransform(LongForwarder<Any>(durationInMilliseconds))
        wrappedAddon.onDurationChanged(durationInMilliseconds)
    }

    override fun onCurrentTimeChanged(currentTimeInMillis: Long) {
        applyMetadataTransform(MetadataOpWithLongA(currentTimeInMillis))
    }

    /**
     * The session tracking data object is passed by reference to both the transform and the
     * wrapped addon.
     */
    override fun onUserMetadataChanged(userMetadata: SessionTrackingData) {
        applyMetadataTransform(OptionForwarder<Any>(userMetadata))
        wrappedAddon.onUserMetadataChanged(userMetadata)
    }

    /**
     * The metadata is advanced before the wrapped addon decides. The transition stays applied even
     * when the wrapped addon answers false, and that Boolean is returned as is.
     */
    override fun canLoadPlayback(
        nativeLoadData: PlaybackConfig,
        playoutResponseData: CommonPlayoutResponseData,
    ): Boolean {
        applyMetadataTransform(PlayoutGroupKeyForwarder<Any>(nativeLoadData, playoutResponseData))
        return wrappedAddon.canLoadPlayback(nativeLoadData, playoutResponseData)
    }

    /**
     * The full ad break list, empty or not, reaches both the transform and the wrapped addon
     * without filtering.
     */
    override fun onAdBreaksChanged(adBreaks: List<AdBreakData>) {
        applyMetadataTransform(MetadataOpWithListB(adBreaks))
        wrappedAddon.onAdBreaksChanged(adBreaks)
    }

    /**
     * The text track may be null. Null is handed unchanged to the transform and to the wrapped
     * addon, so both must accept it.
     */
    override fun onTextTrackChanged(textTrack: TrackMetadata?) {
        applyMetadataTransform(TrackIdForwarder<Any>(textTrack))
        wrappedAddon.onTextTrackChanged(textTrack)
    }

    override fun onVacResponse(vacResponse: VideoAdsConfigurationResponse) {
        applyMetadataTransform(PlayoutListenerForwarder<Any>(vacResponse))
        wrappedAddon.onVacResponse(vacResponse)
    }

    /**
     * The proxy configuration is nullable and passes through unchanged, together with the
     * insertion mode, to both the transform and the wrapped addon.
     */
    override fun configure(
        strategy: AdInsertionMode,
        ssaiConfiguration: ProxyConfig?,
    ) {
        applyMetadataTransform(PairValueInvoker(strategy, ssaiConfiguration))
        wrappedAddon.configure(strategy, ssaiConfiguration)
    }

    override fun onLiveEdgeDelta(liveEdgeDelta: Long) {
        applyMetadataTransform(DurationValueInvoker(liveEdgeDelta))
        wrappedAddon.onLiveEdgeDelta(liveEdgeDelta)
    }

    /**
     * The bitrate arrives in bits per second as an Int and passes through with no scaling.
     */
    override fun bitrateChanged(bitrateBps: Int) {
        applyMetadataTransform(IntForwarder<Any>(bitrateBps))
        wrappedAddon.bitrateChanged(bitrateBps)
    }

    override fun frameRateChanged(frameRate: Float) {
        applyMetadataTransform(FloatForwarder<Any>(frameRate))
        wrappedAddon.frameRateChanged(frameRate)
    }

    override fun getExpectedTimedID3Tags(): List<String> {
        applyMetadataTransform(ExpectedTimedId3TagsTransform)
        return emptyList()
    }

    override fun getSSAIAdverts(): List<AdBreakData> {
        applyMetadataTransform(SsaiAdvertsTransform)
        return emptyList()
    }

    /**
     * The metadata is built by the addon's own adapter from all five session arguments. No
     * transform runs here, and metadataStore is not consulted, so any earlier metadata is
     * discarded rather than advanced.
     */
    override fun initialise(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo,
    ): Boolean {
        // Replaces the metadata with one newly created by the adapter for this session.
        wrappedAddon.metadata =
            wrappedAddon
                .getMetadataAdapter()
                .createMetadata(sessionItem, sessionOptions, userMetadata, prefetchStage, remoteConfigData)
        // The new metadata is assigned before this call, so the wrapped addon's initialise already
        // sees the fresh session metadata. Its Boolean result is returned unchanged.
        return wrappedAddon.initialise(sessionItem, sessionOptions, userMetadata, prefetchStage, remoteConfigData)
    }

    override fun onAdBreakDataReceived(adBreaks: List<AdBreakData>) {
        applyMetadataTransform(MetadataOpWithList(adBreaks))
        wrappedAddon.onAdBreakDataReceived(adBreaks)
    }

    /**
     * Only the default body from AdEventListener runs here. No transform is applied, and the
     * wrapped addon is not called from this method.
     */
    override fun onAdBreakDataUpdated(adBreaks: List<AdBreakData>) {
        super<AdEventListener>.onAdBreakDataUpdated(adBreaks)
    }

    /**
     * Ended and started ad breaks use separate transforms, so a break's end and its start can
     * advance the metadata differently.
     */
    override fun onAdBreakEnded(adBreak: AdBreakData) {
        applyMetadataTransform(MetadataOpWithAssetA(adBreak))
        wrappedAddon.onAdBreakEnded(adBreak)
    }

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        applyMetadataTransform(MetadataOpWithAssetB(adBreak))
        wrappedAddon.onAdBreakStarted(adBreak)
    }

    override fun onAdCueProcessed(adCue: SpliceEvent) {
        applyMetadataTransform(MetadataOpWithOwnerA(adCue))
        wrappedAddon.onAdCueProcessed(adCue)
    }

    override fun onAdEnded(
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        // The ad and the ad break it belongs to are passed together, so the transform can relate
        // the finished ad to its containing break.
        applyMetadataTransform(ScopedValueInvoker(adData, adBreak))
        wrappedAddon.onAdEnded(adData, adBreak)
    }

    /**
     * adData may be null here, for example for an error not tied to one ad. It passes through
     * unchanged while the break is always given.
     */
    override fun onAdError(
        error: PlayerError,
        adData: AdData?,
        adBreak: AdBreakData,
    ) {
        applyMetadataTransform(MetadataOpWithThreeAssets(error, adData, adBreak))
        wrappedAddon.onAdError(error, adData, adBreak)
    }

    /**
     * The insertion exception is only passed on. It is not thrown from here, so the wrapped
     * addon's handler still runs after the transform.
     */
    override fun onAdInsertionException(exception: AdException) {
        applyMetadataTransform(SingleValueInvoker(exception))
        wrappedAddon.onAdInsertionException(exception)
    }

    /**
     * Both positions are given raw: the position within the ad and the position within the break.
     * Nothing is combined here; any arithmetic on them belongs to the transform.
     */
    override fun onAdPositionUpdate(
        adPosition: Long,
        adBreakPosition: Long,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        applyMetadataTransform(LongRangeInvoker(adPosition, adBreakPosition, adData, adBreak))
        wrappedAddon.onAdPositionUpdate(adPosition, adBreakPosition, adData, adBreak)
    }

    override fun onAdSkipped(
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        // Only the ad break is given to this transform. adData reaches the wrapped addon but not
        // the metadata transition.
        applyMetadataTransform(AttributeForwarder<Any>(adBreak))
        wrappedAddon.onAdSkipped(adData, adBreak)
    }

    override fun onAdStarted(
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        applyMetadataTransform(PairForwarder<Any>(adData, adBreak))
        wrappedAddon.onAdStarted(adData, adBreak)
    }

    override fun onAdaptiveTrackSelectionInfoChanged(info: TrackSelectionDecision) {
        applyMetadataTransform(ConfigValueInvoker(info))
        wrappedAddon.onAdaptiveTrackSelectionInfoChanged(info)
    }

    /**
     * Raising and resolving an addon error use different transforms on the same error type, so the
     * two events stay distinct in the metadata.
     */
    override fun onAddonError(error: AddonError) {
        applyMetadataTransform(ChannelValueInvoker(error))
        wrappedAddon.onAddonError(error)
    }

    override fun onAddonErrorResolved(error: AddonError) {
        applyMetadataTransform(SourceBindingInvoker(error))
        wrappedAddon.onAddonErrorResolved(error)
    }

    /**
     * The bookmark position may be null and is forwarded as such. No default position is
     * substituted.
     */
    override fun onBookmarkSet(positionInMs: Long?) {
        applyMetadataTransform(BoxedLongInvoker(positionInMs))
        wrappedAddon.onBookmarkSet(positionInMs)
    }

    /**
     * The failover URL, the CDN name and the triggering error are all given to the transform. The
     * wrapped addon receives the same three values in the same order.
     */
    override fun onCdnSwitched(
        failoverUrl: String,
        failoverCdn: String,
        error: PlayerError,
    ) {
        applyMetadataTransform(StringRangeInvoker(failoverUrl, failoverCdn, error))
        wrappedAddon.onCdnSwitched(failoverUrl, failoverCdn, error)
    }

    /**
     * The companion ad positions mirror onAdPositionUpdate: two raw millisecond values plus the
     * companion ad and its break, each passed without change.
     */
    override fun onCompanionAdBreakCurrentTimeChanged(
        companionAdPosition: Long,
        companionAdBreakPosition: Long,
        companionAdData: CompanionAd,
        companionAdBreakData: CompanionAdBreakData,
    ) {
        applyMetadataTransform(
            LongRangeTypedInvoker(
                companionAdPosition,
                companionAdBreakPosition,
                companionAdData,
                companionAdBreakData,
            ),
        )
        wrappedAddon.onCompanionAdBreakCurrentTimeChanged(companionAdPosition,
            companionAdBreakPosition,
            companionAdData,
            companionAdBreakData,
        )
    }

    /**
     * Ended, shown and started companion breaks each use a separate transform taking the same
     * break data, so each stage gets its own transition.
     */
    override fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {
        applyMetadataTransform(TypedValueInvoker(companionAdBreakData))
        wrappedAddon.onCompanionAdBreakEnded(companionAdBreakData)
    }

    override fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {
        applyMetadataTransform(TypedSourceInvoker(companionAdBreakData))
        wrappedAddon.onCompanionAdBreakShown(companionAdBreakData)
    }

    override fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {
        applyMetadataTransform(TypedBindingInvoker(companionAdBreakData))
        wrappedAddon.onCompanionAdBreakStarted(companionAdBreakData)
    }

    override fun onCompanionAdEnded(
        adData: CompanionAd,
        adBreak: CompanionAdBreakData,
    ) {
        applyMetadataTransform(CompanionAdEndedTransform(adData, adBreak))
        wrappedAddon.onCompanionAdEnded(adData, adBreak)
    }

    override fun onCompanionAdStarted(
        adData: CompanionAd,
        adBreak: CompanionAdBreakData,
    ) {
        applyMetadataTransform(ScopedPairInvoker(adData, adBreak))
        wrappedAddon.onCompanionAdStarted(adData, adBreak)
    }

    /**
     * The player metrics object is passed by reference to the transform and then to the wrapped
     * addon.
     */
    override fun onDeviceHealthUpdate(deviceHealth: PlayerMetrics) {
        applyMetadataTransform(PlayoutValueInvoker(deviceHealth))
        wrappedAddon.onDeviceHealthUpdate(deviceHealth)
    }

    /**
     * The dropped-frame count goes through as given, and the wrapper keeps no running total.
     */
    override fun onDroppedFrames(droppedFrames: Int) {
        applyMetadataTransform(IndexValueInvoker(droppedFrames))
        wrappedAddon.onDroppedFrames(droppedFrames)
    }

    override fun onEndOfEventMarkerReceived(markerPositionInMillis: Long) {
        applyMetadataTransform(EndOfEventMarkerReceivedTransform(markerPositionInMillis))
        wrappedAddon.onEndOfEventMarkerReceived(markerPositionInMillis)
    }

    /**
     * External playback start and end use different transforms for the same presentation mode
     * value.
     */
    override fun onExternalPlaybackEnded(screen: PresentationMode) {
        applyMetadataTransform(PlayoutStateInvoker(screen))
        wrappedAddon.onExternalPlaybackEnded(screen)
    }

    override fun onExternalPlaybackStarted(screen: PresentationMode) {
        applyMetadataTransform(PlayoutDetailInvoker(screen))
        wrappedAddon.onExternalPlaybackStarted(screen)
    }

    /**
     * Non-linear ads have three stages (started, shown, ended), each with its own transform over
     * the same creative group.
     */
    override fun onNonLinearAdEnded(nonLinearAdData: CreativeGroup) {
        applyMetadataTransform(ResultScopedInvoker(nonLinearAdData))
        wrappedAddon.onNonLinearAdEnded(nonLinearAdData)
    }

    override fun onNonLinearAdShown(nonLinearAdData: CreativeGroup) {
        applyMetadataTransform(ZForwarder<Any>(nonLinearAdData))
        wrappedAddon.onNonLinearAdShown(nonLinearAdData)
    }

    override fun onNonLinearAdStarted(nonLinearAdData: CreativeGroup) {
        applyMetadataTransform(ResultValueInvoker(nonLinearAdData))
        wrappedAddon.onNonLinearAdStarted(nonLinearAdData)
    }

    /**
     * The discontinuity reason may be null and is not replaced with a default.
     */
    override fun onPositionDiscontinuity(reason: String?) {
        applyMetadataTransform(StringForwarder<Any>(reason))
        wrappedAddon.onPositionDiscontinuity(reason)
    }

    override fun onReportAdBreakStarted(adBreak: AdBreakData) {
        applyMetadataTransform(ReportAdBreakStartedTransform(adBreak))
        wrappedAddon.onReportAdBreakStarted(adBreak)
    }

    override fun onReportAdQuartileReached(
        quartile: QuartileEvent,
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        // No metadata state transition from a quartile-progress callback.
        super<AdEventListener>.onReportAdQuartileReached(quartile, adData, adBreak)
    }

    /**
     * This is the reporting variant of ad start, with its own transform separate from
     * onAdStarted's.
     */
    override fun onReportAdStarted(
        adData: AdData,
        adBreak: AdBreakData,
    ) {
        applyMetadataTransform(MetadataOpWithTwoAssets(adData, adBreak))
        wrappedAddon.onReportAdStarted(adData, adBreak)
    }

    override fun onReportCompanionAdQuartileReached(
        quartile: QuartileEvent,
        adData: CompanionAd,
        adBreak: CompanionAdBreakData,
    ) {
        // No metadata state transition from a quartile-progress callback.
        super<AdEventListener>.onReportCompanionAdQuartileReached(quartile,
            adData,
            adBreak,
        )
    }

    /**
     * Only the metadata changes for this event; the wrapped addon is not called from this method.
     */
    override fun onSSAISessionReleased() {
        applyMetadataTransform(SsaiSessionReleasedTransform)
    }

    override fun onScreenStateChanged(screenState: ScreenMode) {
        applyMetadataTransform(PlayoutKeyForwarder<Any>(screenState))
        wrappedAddon.onScreenStateChanged(screenState)
    }

    /**
     * The session-end callbacks here (ending after content, erroring, being killed) each apply a
     * transform built without event arguments, then notify the wrapped addon.
     */
    override fun onSessionEndAfterContentFinished() {
        applyMetadataTransform(SingletonSixForwarder)
        wrappedAddon.onSessionEndAfterContentFinished()
    }

    override fun onSessionErrored() {
        applyMetadataTransform(SessionErroredTransform)
        wrappedAddon.onSessionErrored()
    }

    override fun onSessionKilled() {
        applyMetadataTransform(MetadataOpSingleArgG)
        wrappedAddon.onSessionKilled()
    }

    /**
     * The startup time list, which may be empty, is handed unchanged to both the transform and the
     * wrapped addon.
     */
    override fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>) {
        applyMetadataTransform(ListForwarder<Any>(times))
        wrappedAddon.onSessionVideoStartUpTimeGathered(times)
    }

    override fun onStartupMilestone(milestone: EventError) {
        applyMetadataTransform(ConfigForwarder<Any>(milestone))
        wrappedAddon.onStartupMilestone(milestone)
    }

    /**
     * The options map and the network-metrics map below are both passed by reference, not copied,
     * so any change made through one of them would be seen by the other receiver.
     */
    override fun onStartupOptionsChanged(options: Map<String, Any>) {
        applyMetadataTransform(MapForwarder<Any>(options))
        wrappedAddon.onStartupOptionsChanged(options)
    }

    override fun onTimedMetaData(timedMetaData: PlaybackTags) {
        applyMetadataTransform(PlayoutHandlerForwarder<Any>(timedMetaData))
        wrappedAddon.onTimedMetaData(timedMetaData)
    }

    /**
     * Requested and applied quality caps carry the same value type but use different transforms,
     * keeping request and application apart in the metadata.
     */
    override fun onVideoQualityCapApplied(event: ReasonedValue) {
        applyMetadataTransform(SettingsForwarder<Any>(event))
        wrappedAddon.onVideoQualityCapApplied(event)
    }

    override fun onVideoQualityCapRequested(event: ReasonedValue) {
        applyMetadataTransform(MetadataOpWithSource(event))
        wrappedAddon.onVideoQualityCapRequested(event)
    }

    override fun provideAdvertisingOverlayViews(): List<ViewPurpose> = emptyList()

    /**
     * The wrapped addon's name is returned, so this wrapper is known by the same name as the addon
     * it wraps.
     */
    override fun name(): String = wrappedAddon.name()

    /**
     * The transform sees the incoming error. The wrapped addon may return a different error, and
     * that returned value, not the input, goes back to the caller.
     */
    override fun nativePlayerDidError(error: PlayerError): PlayerError {
        applyMetadataTransform(NativePlayerDidErrorTransform(error))
        return wrappedAddon.nativePlayerDidError(error)
    }

    /**
     * The seek end gets the target position, while the seek start below is built without the
     * position. Only the wrapped addon's nativePlayerWillSeek receives it.
     */
    override fun nativePlayerDidSeek(positionInMs: Long) {
        applyMetadataTransform(MetadataOpWithLongC(positionInMs))
        wrappedAddon.nativePlayerDidSeek(positionInMs)
    }

    override fun nativePlayerDidWarning(warning: PlayerFailureException) {
        applyMetadataTransform(ConfigKeyForwarder<Any>(warning))
        wrappedAddon.nativePlayerDidWarning(warning)
    }

    override fun nativePlayerIsBuffering() {
        applyMetadataTransform(MetadataOpSingleArgA)
        wrappedAddon.nativePlayerIsBuffering()
    }

    override fun nativePlayerVolumeDidChange(volume: Float) {
        applyMetadataTransform(VolumeForwarder<Any>(volume))
    }

    /**
     * The pause, play, stop and buffering callbacks carry no arguments, so their transforms are
     * built without event data.
     */
    override fun nativePlayerWillPause() {
        applyMetadataTransform(SingletonFiveForwarder)
        wrappedAddon.nativePlayerWillPause()
    }

    override fun nativePlayerWillPlay() {
        applyMetadataTransform(SingletonTwoForwarder)
        wrappedAddon.nativePlayerWillPlay()
    }

    override fun nativePlayerWillSeek(positionInMs: Long) {
        applyMetadataTransform(SingletonSevenForwarder)
        wrappedAddon.nativePlayerWillSeek(positionInMs)
    }

    /**
     * No track is passed here; the audio track itself arrives later through onAudioTrackChanged.
     */
    override fun nativePlayerWillSetAudioTrack() {
        applyMetadataTransform(NativePlayerWillSetAudioTrackTransform)
        wrappedAddon.nativePlayerWillSetAudioTrack()
    }

    override fun nativePlayerWillStop() {
        applyMetadataTransform(SingletonFourForwarder)
        wrappedAddon.nativePlayerWillStop()
    }

    /**
     * Only the default body from AddonListener runs here. The metadata is not transformed, and the
     * wrapped addon is not called from this method.
     */
    override fun notifyAdvertisingWasDisabled(streamVariant: StreamVariant) {
        super<AddonListener>.notifyAdvertisingWasDisabled(streamVariant)
    }

    /**
     * The closed millisecond range is passed whole, with both endpoints included, to the transform
     * and the wrapped addon.
     */
    override fun onSeekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>) {
        applyMetadataTransform(MetadataOpWithRange(rangeInMilliseconds))
        wrappedAddon.onSeekableRangeChanged(rangeInMilliseconds)
    }

    /**
     * onCurrentTimeUpdated and onCurrentTimeChanged both carry a millisecond time but build
     * different transforms.
     */
    override fun onCurrentTimeUpdated(currentTimeInMillis: Long) {
        applyMetadataTransform(DurationForwarder<Any>(currentTimeInMillis))
        wrappedAddon.onCurrentTimeUpdated(currentTimeInMillis)
    }

    override fun reportPlayerNetworkAccessEvent(reportedMetrics: Map<String, Any>) {
        applyMetadataTransform(MetadataOpWithMap(reportedMetrics))
        wrappedAddon.reportPlayerNetworkAccessEvent(reportedMetrics)
    }

    /**
     * The retry carries new playout data, optional asset metadata and the stream type. All three
     * go to the transform in the same order as to the wrapped addon.
     */
    override fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
        mode: VideoStreamType,
    ) {
        applyMetadataTransform(MetadataOpWithThreeRefs(playoutResponseData, assetMetadata, mode))
        wrappedAddon.sessionDidRetry(playoutResponseData, assetMetadata, mode)
    }

    /**
     * Retry failure, the coming retry and the coming session end each have their own transform.
     * The transitions therefore follow the order in which the player calls these methods.
     */
    override fun sessionFailedToRetry(error: PlayerError) {
        applyMetadataTransform(MetadataOpWithHolder(error))
        wrappedAddon.sessionFailedToRetry(error)
    }

    override fun sessionWillEnd() {
        applyMetadataTransform(SessionWillEndTransform)
        wrappedAddon.sessionWillEnd()
    }

    override fun sessionWillRetry(error: PlayerError) {
        applyMetadataTransform(SessionWillRetryTransform(error))
        wrappedAddon.sessionWillRetry(error)
    }

    /**
     * The asset metadata may be null at session start and passes through as null.
     */
    override fun sessionWillStart(assetMetadata: AssetMetadata?) {
        applyMetadataTransform(MetadataValueInvoker(assetMetadata))
        wrappedAddon.sessionWillStart(assetMetadata)
    }

    override fun shouldSessionEnd(): Boolean {
        applyMetadataTransform(ShouldSessionEndTransform)
        return true
    }

    override fun skipCurrentAdBreak() {
        applyMetadataTransform(SkipCurrentAdBreakTransform)
    }

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
        applyMetadataTransform(MetadataOpWithRefA(assetMetadata))
    }

    /**
     * The new prefetch stage is recorded in the metadata before the wrapped addon learns of it.
     */
    override fun updatePrefetchStage(prefetchStage: InitialisationState) {
        applyMetadataTransform(SourceValueInvoker(prefetchStage))
        wrappedAddon.updatePrefetchStage(prefetchStage)
    }

    /**
     * The user agent string goes unchanged to the transform and the wrapped addon.
     */
    override fun userAgentDidChange(userAgent: String) {
        applyMetadataTransform(StringValueInvoker(userAgent))
        wrappedAddon.userAgentDidChange(userAgent)
    }

    /**
     * Input wait start and end use separate transforms built without arguments, one for each edge
     * of the wait.
     */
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
        applyMetadataTransform(IntRangeInvoker(width, height))
    }

    /**
     * Unlike the text track, the audio track parameter is non-null here.
     */
    override fun onAudioTrackChanged(audioTrack: TrackMetadata) {
        applyMetadataTransform(TrackForwarder<Any>(audioTrack))
        wrappedAddon.onAudioTrackChanged(audioTrack)
    }

    /**
     * The playout data and the optional asset metadata reach the transform and then the wrapped
     * addon, in that order.
     */
    override fun onPlayoutResponse(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ) {
        applyMetadataTransform(MetadataOpWithTwoRefs(playoutResponseData, assetMetadata))
        wrappedAddon.onPlayoutResponse(playoutResponseData, assetMetadata)
    }
}
