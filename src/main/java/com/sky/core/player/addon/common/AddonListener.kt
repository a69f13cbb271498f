package com.sky.core.player.addon.common

import ads3.AdBreakData
import ads3.CompanionAdBreakData
import ads3.CreativeGroup
import ads3.StreamVariant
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
import com.sky.core.player.addon.common.data.track.TrackMetadata
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.PlaybackConfig
import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.addon.common.playout.PresentationMode
import com.sky.core.player.addon.common.playout.ScreenMode
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import media.scte35.SpliceEvent

/**
 * An interface for add-ons to receive updates on playback events like play, pause, stop, etc.
 *
 * Use this interface to create a callback that handles updates within the playback session.
 */
interface AddonListener {
    
    /**
     * The add-on's name.
     */
    fun name(): String

    /**
     * Called when playback is loaded.
     *
     * @param nativeLoadData The native playback load data used to load the playback session.
     * @param playoutResponseData The parsed playout response data.
     */
    fun onPlaybackLoad(nativeLoadData: PlaybackConfig, playoutResponseData: CommonPlayoutResponseData) { }

    /**
     * Updates listeners with the current duration in milliseconds.
     *
     * @param durationInMilliseconds The current duration in milliseconds.
     */
    fun onDurationChanged(durationInMilliseconds: Long) { }

    /**
     * Updates listeners with the current time in milliseconds.
     *
     * @param currentTimeInMillis The current time in milliseconds.
     */
    fun onCurrentTimeChanged(currentTimeInMillis: Long) { }

    /**
     * Updates listeners with the user metadata.
     *
     * @param userMetadata The user metadata to be consumed.
     */
    fun onUserMetadataChanged(userMetadata: SessionTrackingData) { }

    /**
     * Returns whether playback can be loaded.
     *
     * @param nativeLoadData The native playback load data provided to start a playback session.
     * @param playoutResponseData The parsed playout response data.
     *
     * @return True if playback can be loaded, otherwise false.
     */
    fun canLoadPlayback(
        nativeLoadData: PlaybackConfig,
        playoutResponseData: CommonPlayoutResponseData
    ): Boolean {
        // The default allows the load and ignores both arguments, so an add-on with nothing to
        // check never blocks playback. An override receives the native load data together with the
        // parsed playout response, and returns false only when playback should not be loaded with
        // that pair.
        return true
    }

    /**
     * Updates listeners with the list of loaded Ad Breaks.
     *
     * @param adBreaks The list of ad breaks available.
     */
    fun onAdBreaksChanged(adBreaks: List<AdBreakData>) { }

    /**
     * Sends a text track to listeners.
     *
     * @param textTrack The text track.
     */
    fun onTextTrackChanged(textTrack: TrackMetadata?) { }

    /**
     * Updates listeners with the Video Ads configuration response.
     *
     * @param vacResponse The Video Ads configuration response.
     */
    fun onVacResponse(vacResponse: VideoAdsConfigurationResponse) { }

    /**
     * Updates listeners with the current live edge delta.
     *
     * @param liveEdgeDelta The live edge delta.
     */
    fun onLiveEdgeDelta(liveEdgeDelta: Long) { }

    /**
     * Updates listeners with the current bitrate the player is outputting.
     *
     * @param bitrateBps The bitrate in bits per second.
     */
    fun bitrateChanged(bitrateBps: Int) { }

    /**
     * Updates listeners with the current frame rate being output by the player.
     *
     * @param frameRate The frame rate in frames per second.
     */
    fun frameRateChanged(frameRate: Float) {}

    /**
     * Returns a list timed metadata tags that this add-on expects from the native player.
     *
     * @return The list of expected timed metadata tags.
     */
    fun getExpectedTimedID3Tags(): List<String> {
        // By default the add-on expects no timed ID3 tags and returns an empty read-only list,
        // never null. An override lists the tag names as plain strings, one entry per tag it
        // expects the native player to deliver.
        return emptyList()
    }

    /**
     * Returns the server-side inserted adverts known to this add-on.
     *
     * @return A list of Server Side Ad info.
     */
    fun getSSAIAdverts():  List<AdBreakData>{
        // By default no server-side inserted adverts are known. The default returns an empty
        // read-only list rather than null, so callers can iterate the result without a null check.
        // The empty list may be the same shared instance on every call, so it must never be cast
        // to a mutable list and changed.
        return emptyList()
    }

    /**
     * Called to prefetch the session for the supplied [PlaybackAsset].
     *
     * @param sessionItem The session configuration to be used to load the playback session.
     * @param sessionOptions The configuration to be used for Video Ads. Optional.
     * @param userMetadata The user metadata. Optional.
     * @param prefetchStage The state for pre-fetching to be applied to the session. Optional.
     * @param remoteConfigData The remote configuration data for the session.
     */
    fun onPrefetch(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration? = null,
        userMetadata: SessionTrackingData? = null,
        prefetchStage: InitialisationState = InitialisationState.NotApplicable,
        remoteConfigData: CdnRouteInfo,
    ): Boolean = false

    /**
     * Called when the session sets up its add-ons for the supplied [PlaybackAsset].
     *
     * @param sessionItem The session configuration to be used to load the playback session.
     * @param sessionOptions The configuration to be used for Video Ads. Optional.
     * @param userMetadata The user metadata. Optional.
     * @param prefetchStage The state for pre-fetching to be applied to the session. Optional.
     * @param remoteConfigData The remote configuration data for the session.
     *
     * @return True if the add-on takes part in the session; an add-on that returns false is left out.
     */
    fun initialise(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration? = null,
        userMetadata: SessionTrackingData? = null,
        prefetchStage: InitialisationState = InitialisationState.NotApplicable,
        remoteConfigData: CdnRouteInfo,
    ): Boolean = true

    /**
     * Updates listeners that an internal error has occurred.
     *
     * @param error The error that occurred.
     */
    fun onAddonError(error: AddonError) {}

    /**
     * Updates listeners that an internal error has been resolved.
     *
     * @param error The previously reported error that has been resolved.
     */
    fun onAddonErrorResolved(error: AddonError) {}

    /**
     * Called whenever an asset switches to a different CDN fallback.
     *
     * @param failoverUrl The URL of the CDN the playback has failed over to.
     * @param failoverCdn The CDN the playback has failed over to.
     * @param error The error that caused the failover.
     */
    fun onCdnSwitched(failoverUrl: String, failoverCdn: String, error: PlayerError) {}

    /**
     * Called when a Companion Ad Break ends.
     *
     * @param companionAdBreakData The Companion Ad Break information, and the information related to the shown Companion Ad.
     */
    fun onCompanionAdBreakEnded(companionAdBreakData: CompanionAdBreakData) {}

    /**
     * Called when a Companion Ad Break is shown.
     *
     * @param companionAdBreakData The Companion Ad Break information, and the information related to the shown Companion Ad.
     */
    fun onCompanionAdBreakShown(companionAdBreakData: CompanionAdBreakData) {}

    /**
     * Called when a Companion Ad Break starts.
     *
     * @param companionAdBreakData The Companion Ad Break information, and the information related to the shown Companion Ad.
     */
    fun onCompanionAdBreakStarted(companionAdBreakData: CompanionAdBreakData) {}

    /**
     * Called by the active player to update the user's device's health metrics.
     *
     * @param deviceHealth The current state of the user's device's health metrics data.
     */
    fun onDeviceHealthUpdate(deviceHealth: PlayerMetrics) {}

    /**
     * Called by the active player when a number of frames have been dropped that weren't rendered.
     *
     * @param droppedFrames The number of dropped frames.
     */
    fun onDroppedFrames(droppedFrames: Int) { }

    /**
     * Called when an end of event marker is received.
     *
     * @param markerPositionInMillis the position of the end of event marker
     */
    fun onEndOfEventMarkerReceived(markerPositionInMillis: Long) {}

    /**
     * Called after a player leaves a presentation mode.
     *
     * @param screen The presentation mode the player has left.
     */
    fun onExternalPlaybackEnded(screen: PresentationMode) {}

    /**
     * Called after a player enters a presentation mode.
     *
     * @param screen The presentation mode the player has entered.
     */
    fun onExternalPlaybackStarted(screen: PresentationMode) {}

    /**
     * Called when a declared Non-Linear Advert ends in the native player.
     *
     * @param nonLinearAdData The Non-Linear Advert's data.
     */
    fun onNonLinearAdEnded(nonLinearAdData: CreativeGroup) {}

    /**
     * Called when a declared Non-Linear Advert is shown.
     *
     * @param nonLinearAdData The Non-Linear Advert's data.
     */
    fun onNonLinearAdShown(nonLinearAdData: CreativeGroup) {}

    /**
     * Called when a declared Non-Linear Advert is started in the native player.
     *
     * @param nonLinearAdData The Non-Linear Advert's data.
     */
    fun onNonLinearAdStarted(nonLinearAdData: CreativeGroup) {}

    /**
     * Called when a position discontinuity occurs.
     *
     * @param reason The reason for the positionDiscontinuity. The property is optional.
     */
    fun onPositionDiscontinuity(reason: String? = null) {}

    /**
     * Called when the SSAI session is released.
     */
    fun onSSAISessionReleased() {}

    /**
     * Called when the screen state changes.
     *
     * @param screenState The state the screen has changed into.
     */
    fun onScreenStateChanged(screenState: ScreenMode) {}

    /**
     * Called when the session ends after the content has finished.
     */
    fun onSessionEndAfterContentFinished() { }

    /**
     * Called when a session errors.
     */
    fun onSessionErrored() {}

    /**
     * Called when a session is killed.
     */
    fun onSessionKilled() {}

    /**
     * Notifies listeners that the video start up time has been gathered for the playback session.
     *
     * @param times The video start up times.
     */
    fun onSessionVideoStartUpTimeGathered(times: List<VideoStartUpTime>) {}

    /**
     * Called when a startup milestone has been reached.
     *
     * @param milestone The startup milestone that has been reached.
     */
    fun onStartupMilestone(milestone: EventError) {}

    /**
     * Called when the startup options change.
     *
     * @param options A map of startup options.
     */
    fun onStartupOptionsChanged(options : Map<String, Any>) {}

    /**
     * Called when timed metadata is received from the native player.
     *
     * @param timedMetaData The set of properties for timed metadata, such as ID and data.
     */
    fun onTimedMetaData(timedMetaData: PlaybackTags) {}

    /**
     * Broadcasts video quality cap applied updates.
     */
    fun onVideoQualityCapApplied(event: ReasonedValue) {}

    /**
     * Broadcasts video quality cap requested updates.
     */
    fun onVideoQualityCapRequested(event: ReasonedValue) {}

    /**
     * Updates listeners with the current time in milliseconds.
     *
     * @param currentTimeInMillis The current time in milliseconds.
     */
    fun onCurrentTimeUpdated(currentTimeInMillis: Long) { }

    /**
     * Called whenever a seekable range changes.
     *
     * @param rangeInMilliseconds The updated range, in milliseconds.
     */
    fun onSeekableRangeChanged(rangeInMilliseconds: ClosedRange<Long>) { }

    /**
     * Reports the network metrics for a player.
     *
     * @param reportedMetrics The network metrics for the player.
     */
    fun reportPlayerNetworkAccessEvent(reportedMetrics: Map<String, Any>) { }

    /**
     * Should record that a session retry has occurred.
     *
     * @param playoutResponseData The parsed playout response data.
     * @param assetMetadata Optional asset metadata.
     * @param mode The mode of the retried session.
     */
    fun sessionDidRetry(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata? = null,
        mode: VideoStreamType
    ) { }

    /**
     * Should record that a session has failed to retry.
     *
     * @param error The reason why the retry failed.
     */
    fun sessionFailedToRetry(error: PlayerError) { }

    /**
     * Called just before an asset session ends.
     */
    fun sessionWillEnd() { }

    /**
     * Called just before a session is retried.
     *
     * @param error The reason why the session retry is occurring.
     */
    fun sessionWillRetry(error: PlayerError) { }

    /**
     * Called just before a session starts.
     *
     * @param assetMetadata Optional asset metadata.
     */
    fun sessionWillStart(assetMetadata: AssetMetadata? = null) { }

    /**
     * Called to decide whether a playback session should end or not.
     *
     * @return True if the playback session should end, otherwise false.
     */
    fun shouldSessionEnd() : Boolean { return true }

    /**
     * Skips the current ad break.
     */
    fun skipCurrentAdBreak() { }

    /**
     * Should update the asset metadata for a player.
     *
     * @param assetMetadata Asset metadata.
     */
    fun updateAssetMetadata(assetMetadata: AssetMetadata?) { }

    /**
     * Called when a User Agent change occurs on the native platform.
     *
     * @param userAgent The new User Agent.
     */
    fun userAgentDidChange(userAgent: String) { }

    /**
     * Should tell a session to stop blocking playback, e.g. a session is waiting on user input.
     */
    fun userInputWaitEnded() { }

    /**
     * Should tell a session to block playback, e.g. a session is waiting on user input.
     */
    fun userInputWaitStarted() { }

    /**
     *  Callback function which is invoked when the video size of the current video Media Item changes.
     *
     * @param width The width of the video.
     * @param height The height of the video.
     */
    fun videoSizeChanged(width: Int, height: Int) { }

    /**
     * Called when a playout response is received.
     *
     * @param playoutResponseData The parsed playout response data.
     * @param assetMetadata Optional asset metadata.
     */
    fun onPlayoutResponse(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata? = null
    ) { }

    /**
     * Called when the audio track changes.
     *
     * @param audioTrack The [TrackMetadata] containing metadata for the changed audio track.
     */
    fun onAudioTrackChanged(audioTrack: TrackMetadata) { }

    /**
     * Called when the adaptive track selection info changes.
     *
     * @param info The adaptive track selection info.
     */
    fun onAdaptiveTrackSelectionInfoChanged(info: TrackSelectionDecision) { }

    /**
     * Called when the native player reports an error.
     *
     * @param error The error reported by the native player.
     * @return The error to report; by default the given error.
     */
    fun nativePlayerDidError(error: PlayerError): PlayerError {
        // Returning the argument unchanged passes the native error through as it is. An override
        // may return a different PlayerError to change what gets reported. The return type is
        // non-null, so an add-on can only replace the error, never drop it by returning null.
        return error
    }

    /**
     * Called when the user seeks to a different playback position within the current player.
     *
     * @param positionInMs The position, in milliseconds, that the user has seeked from or to.
     */
    fun nativePlayerDidSeek(positionInMs: Long) {}

    /**
     * Called when the player encounters an error that has not necessarily prevented playback from continuing,
     * but still represents an issue that should be investigated.
     *
     * @param warning Information about the warning.
     */
    fun nativePlayerDidWarning(warning: PlayerFailureException) {}

    /**
     * Called when the player has changed its buffering state to being buffering.
     */
    fun nativePlayerIsBuffering() {}

    /**
     * Called when the device's volume has changed.
     *
     * @param volume The new volume.
     */
    fun nativePlayerVolumeDidChange(volume: Float) {}

    /**
     * Called when the platform layer's native player is preparing to pause.
     */
    fun nativePlayerWillPause() {}

    /**
     * Called when the platform layer's native player is preparing to begin playback.
     */
    fun nativePlayerWillPlay() {}

    /**
     * Called when the player prepares to seek to a new playback position.
     *
     * @param positionInMs The position, in milliseconds, that the player will seek to.
     */
    fun nativePlayerWillSeek(positionInMs: Long) {}

    /**
     * Called when the platform layer's native player has been told to change audio tracks.
     */
    fun nativePlayerWillSetAudioTrack() {}

    /**
     * Called when the platform layer's native player is preparing to stop.
     */
    fun nativePlayerWillStop() {}

    /**
     * Called when advertising has been disabled.
     *
     * @param reason The reason advertising was disabled.
     */
    fun notifyAdvertisingWasDisabled(reason: StreamVariant) { }

    /**
     * Called when an ad cue has been processed.
     *
     * @param adCue The processed ad cue.
     */
    fun onAdCueProcessed(adCue: SpliceEvent) {}

    /**
     * Called when a bookmark is set.
     *
     * @param positionInMs The bookmark position in milliseconds, if any.
     */
    fun onBookmarkSet(positionInMs: Long?) {}
}
