/*
 * Links the player's addon lifecycle to an external-display controller. When a session starts,
 * this addon is handed to the controller as its callback. Each playout response asks the
 * controller to check for a display, and session end, error or kill shuts the controller down.
 * When the controller reports a detection or a clearing, the configured action's event, if any, is
 * sent to the player through a weakly held callbacks reference taken from the injector. Most other
 * listener hooks do nothing.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import ads3.AdBreakData
import app.errors.PlayerError
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.data.track.TrackMetadata
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.instanceOrNull
import java.lang.ref.WeakReference

internal class ExternalDisplayAddon(
        private val externalDisplayConfiguration: DisplayConfig,
        injector: CommonDi,
) : AddonListener, ExternalDisplayCallback {

    /**
     * This is null when the injector has no binding. Because the reference is weak, it never keeps
     * the player alive. Once the player is collected, get() returns null and the actions are
     * skipped.
     */
    private var playerRef: WeakReference<out AddonCallbacks>? = injector.di.direct.instanceOrNull<WeakReference<out AddonCallbacks>>()

    /**
     * The Kodein delegate resolves the controller lazily, on first use.
     */
    private val controller: ExternalDisplayWrapper by injector.di.instance()

    override fun bitrateChanged(bitrate: Int) {}

    override fun frameRateChanged(frameRate: Float) {}

    override fun getExpectedTimedID3Tags(): List<String> = emptyList()
    override fun getSSAIAdverts(): List<AdBreakData> = emptyList()

    override fun onPrefetch(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo,
    ): Boolean {
        // Returns true whenever a callbacks reference was injected, even if the object it points
        // to has already been collected.
        if (playerRef != null) {
            return true
        }
        return false
    }

    override fun name(): String {
        val tag = cl.i_2.a(40943)
        return tag
    }

    /**
     * The error is passed on unchanged.
     */
    override fun nativePlayerDidError(error: PlayerError): PlayerError = error

    override fun nativePlayerDidSeek(position: Long) {}

    override fun nativePlayerIsBuffering() {}

    override fun nativePlayerVolumeDidChange(volume: Float) {}

    override fun nativePlayerWillPause() {}

    override fun nativePlayerWillPlay() {}

    override fun nativePlayerWillSeek(position: Long) {}

    override fun nativePlayerWillSetAudioTrack() {}

    override fun nativePlayerWillStop() {}

    override fun onBookmarkSet(bookmark: Long?) {}

    override fun onDroppedFrames(frames: Int) {}

    override fun onEndOfEventMarkerReceived(position: Long) {}

    override fun onCurrentTimeUpdated(position: Long) {}

    override fun onPositionDiscontinuity(value: String?) {}

    override fun onSSAISessionReleased() {}

    /**
     * Normal end, error and kill all shut the controller down. sessionWillEnd does not.
     */
    override fun onSessionEndAfterContentFinished() {
        controller.shutdown()
    }

    override fun onSessionErrored() {
        controller.shutdown()
    }

    override fun onSessionKilled() {
        controller.shutdown()
    }

    override fun sessionWillEnd() {}

    /**
     * The controller receives this object as its ExternalDisplayCallback, and onDetected and
     * onCleared arrive back through it.
     */
    override fun sessionWillStart(assetMetadata: AssetMetadata?) {
        controller.start(this)
    }

    override fun shouldSessionEnd(): Boolean = true

    override fun skipCurrentAdBreak() {}

    override fun updateAssetMetadata(metadata: AssetMetadata?) {}

    override fun userInputWaitEnded() {}

    override fun userInputWaitStarted() {}

    override fun videoSizeChanged(width: Int, height: Int) {}

    /**
     * A fresh display check runs on every playout response.
     */
    override fun onPlayoutResponse(playoutResponseData: CommonPlayoutResponseData, assetMetadata: AssetMetadata?) {
        controller.checkForExternalDisplay()
    }

    /**
     * If the configured action has no detection event, nothing is sent.
     */
    override fun onDetected() {
        externalDisplayConfiguration.action.detectionEvent?.let { event ->
            playerRef?.get()?.performAddonAction(event)
        }
    }

    /**
     * A configuration without a clear event, such as Detected, sends nothing when the display goes
     * away.
     */
    override fun onCleared() {
        externalDisplayConfiguration.action.clearEvent?.let { event ->
            playerRef?.get()?.performAddonAction(event)
        }
    }

    override fun onCurrentTimeChanged(time: Long) {}

    override fun onTextTrackChanged(track: TrackMetadata?) {}

    fun onNetworkBitrate(bitrate: Long) {}

    override fun onDurationChanged(duration: Long) {}
}
