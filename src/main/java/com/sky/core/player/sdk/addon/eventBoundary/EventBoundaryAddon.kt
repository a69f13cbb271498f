/*
 * Connects player session and ad events to an EventBoundaryController and passes the controller's
 * results back to the addon host. Ad break start and end, playback time, the playout response and
 * one timed-metadata tag are forwarded to the controller. Ending, erroring or killing the session
 * stops it. The controller reports back through dispatchEvent and flush on this object, which
 * relays to host callbacks held by a weak reference, so nothing is delivered once that reference
 * is cleared or absent. Most of the other listener methods do nothing.
 */
package com.sky.core.player.sdk.addon.eventBoundary

import ads3.AdBreakData
import ads3.AdEventListener
import ads3.ViewPurpose
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.data.track.TrackMetadata
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.PlaybackTags
import app.errors.PlayerError
import org.kodein.di.direct
import org.kodein.di.instance
import app.playback.ProgrammeEvent
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import java.lang.ref.WeakReference

/**
 * Acts as a session listener, an ad event listener and the controller's callback, so events can
 * flow both ways through one object.
 */
internal class EventBoundaryAddon(val configuration: EventBoundaryConfig, injector: CommonDi) : AddonListener, AdEventListener, EventBoundaryController.EventBoundaryCallback {
    /**
     * Calls through this reference use get() with safe calls, so they silently do nothing if the
     * reference is null or its target has been collected.
     */
    private var listener: WeakReference<out AddonCallbacks>? =
        injector.di.direct.instance<WeakReference<out AddonCallbacks>>()

    // The controller is created with the enforcement settings as its factory argument
    private val boundary: EventBoundaryController by injector.di.instance(
        arg = EventBoundaryConfig2(
            configuration.enableEventBoundaryEnforcement,
            configuration.eventBoundaryMaxRepeatPeriod
        )
    )

    override fun onAdBreakStarted(adBreak: AdBreakData) {
        boundary.onAdBreakStarted()
    }

    override fun onAdBreakEnded(adBreak: AdBreakData) {
        boundary.onAdBreakEnded()
    }

    override fun onBookmarkSet(bookmark: Long?) {
    }

    override fun onPlayoutResponse(
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ) {
        // The addon hands itself over as the callback here, along with the mandatory-pin flag from
        // the playout response.
        boundary.handlePlayoutResponse(this, playoutResponseData.containsMandatoryPinEvents)
    }

    override fun getSSAIAdverts(): List<AdBreakData> {
        return emptyList()
    }

    override fun onCurrentTimeChanged(currentTimeInMillis: Long) {
        boundary.updatePlaybackTime(currentTimeInMillis)
    }

    override fun onCurrentTimeUpdated(time: Long) {
    }

    fun onEndTimeChanged(time: Long) {
    }

    override fun bitrateChanged(bitrateMS: Int) {
    }

    fun onPositionChanged(position: Long) {
    }

    override fun frameRateChanged(frameRateFPS: Float) {
    }

    override fun videoSizeChanged(width: Int, height: Int) {
    }

    override fun nativePlayerVolumeDidChange(volume: Float) {
    }

    override fun nativePlayerWillPlay() {
    }

    override fun nativePlayerIsBuffering() {
    }

    override fun nativePlayerWillPause() {
    }

    override fun nativePlayerWillSeek(position: Long) {
    }

    override fun nativePlayerDidSeek(position: Long) {
    }

    override fun nativePlayerWillStop() {
    }

    /**
     * Returns the error unchanged, so this addon never alters or replaces player errors.
     */
    override fun nativePlayerDidError(error: PlayerError): PlayerError {
        return error
    }

    /**
     * Always agrees that the session may end.
     */
    override fun shouldSessionEnd(): Boolean {
        return true
    }

    override fun skipCurrentAdBreak() {
    }

    override fun sessionWillStart(assetMetadata: AssetMetadata?) {
    }

    override fun sessionWillEnd() {
    }

    override fun updateAssetMetadata(assetMetadata: AssetMetadata?) {
    }

    /**
     * Session end, error and kill each stop the controller in the same way.
     */
    override fun onSessionEndAfterContentFinished() {
        boundary.stop()
    }

    override fun onSessionErrored() {
        boundary.stop()
    }

    override fun onSessionKilled() {
        boundary.stop()
    }

    override fun provideAdvertisingOverlayViews(): List<ViewPurpose> {
        return emptyList()
    }

    override fun onTimedMetaData(timedMetaData: PlaybackTags) {
        // Only one named string tag is read; if it is missing, the controller is not called, and
        // the plain-tag setting is passed along with every call.
        timedMetaData.getString(cl.i_2.a(40202))?.let { timedTextMetaData ->
            boundary.handleTimedMetadata(timedTextMetaData, configuration.shouldHandlePlainTags)
        }
    }

    override fun getExpectedTimedID3Tags(): List<String> {
        return emptyList()
    }

    override fun dispatchEvent(
        eventData: ProgrammeEvent,
        containsMandatoryPinEvents: Boolean
    ) {
        // Relays a controller event to the host together with its mandatory-pin flag.
        listener?.get()?.onEventData(eventData, containsMandatoryPinEvents)
    }

    override fun flush() {
        // A controller flush is reported to the host as ads having finished.
        listener?.get()?.onAdsFinished()
    }

    override fun name(): String {
        return cl.i_2.a(40197)
    }

    override fun nativePlayerWillSetAudioTrack() {
    }

    override fun onPrefetch(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo
    ): Boolean {
        // Linear and LiveStb assets return true; any other asset type returns false.
        return when (sessionItem.assetType) {
            CommonPlaybackType.Linear,
            CommonPlaybackType.LiveStb,
                -> true

            else -> false
        }
    }

    override fun onSSAISessionReleased() {
    }

    override fun onEndOfEventMarkerReceived(bookmark: Long) {
    }

    override fun onTextTrackChanged(trackMetadata: TrackMetadata?) {
    }

    override fun onDroppedFrames(droppedFrameCount: Int) {
    }

    override fun onPositionDiscontinuity(reason: String?) {
    }

    override fun userInputWaitStarted() {
    }

    override fun userInputWaitEnded() {
    }
}
