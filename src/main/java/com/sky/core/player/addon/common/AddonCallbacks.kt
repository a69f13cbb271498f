package com.sky.core.player.addon.common

import ads3.AdBreaks
import ads3.AdEventListener
import ads3.ViewPurpose
import ads3.ManifestSource
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import app.errors.StatusException
import app.playback.ObstructionSet
import app.playback.ProgrammeEvent

/**
 * Extending AdEventListener means implementers also receive that interface's ad events. Only
 * onAdBreakIfNotEmpty and getAdOverlays have default bodies, so every other member must be
 * implemented.
 */
public interface AddonCallbacks : AdEventListener {
    /**
     * Report Event data to the callbacks with the `ProgrammeEvent` details
     * @param eventData the `ProgrammeEvent` data
     * @param containsMandatoryPinEvents true if the event data contains mandatory PIN events, false otherwise
     */
    public fun onEventData(eventData: ProgrammeEvent, containsMandatoryPinEvents: Boolean)

    /**
     * Report ad breaks to the callbacks
     * @param adBreakDataHolder the [AdBreaks] with the ad break details
     */
    public fun onAdBreak(
        adBreakDataHolder: AdBreaks,
        adBreakSource: ManifestSource = ManifestSource.MEDIA_TAILOR_TRACKING,
    )

    /**
     * Report ad breaks to the callbacks, unless the holder has neither ad breaks nor companion ad breaks
     * @param adBreakDataHolder the [AdBreaks] with the ad break details
     */
    public fun onAdBreakIfNotEmpty(
        adBreakDataHolder: AdBreaks,
        adBreakSource: ManifestSource,
    ) {
        // The callback is skipped only when both lists are empty. A holder with companion ad
        // breaks but no ad breaks is still reported. Unlike onAdBreak, the source has no default
        // here.
        if (adBreakDataHolder.adBreaks.isEmpty() && adBreakDataHolder.companionAds.isEmpty()) return
        // This delegates to onAdBreak, so an override of onAdBreak also governs this path. The
        // caller's source is passed through rather than the MEDIA_TAILOR_TRACKING default.
        onAdBreak(adBreakDataHolder, adBreakSource)
    }

    /**
     * Report Playout Error data to the callbacks
     * @param code the error code
     * @param message the error message
     */
    public fun onPlayoutError(code: String, message: String)

    /**
     * Report Playback Error data to the callbacks
     * @param code the error code
     * @param message the error message
     */
    public fun onPlaybackError(code: String, message: String)

    /**
     * Called when the SSAI session is released
     */
    public fun onSSAISessionReleased()

    /**
     * Called when ads are finished
     */
    public fun onAdsFinished()

    /**
     * Report Error data to the callbacks
     * @param error the [Throwable]
     */
    public fun onError(error: Throwable)

    /**
     * Handle AdBreakRequestError to the callbacks
     * @param adBreakRequestError the [StatusException]
     */
    public fun onAdBreakRequestError(adBreakRequestError: StatusException)

    /**
     * Handle the Video Ads Configuration data to the callbacks
     * @param videoAdsConfigurationResponse the [VideoAdsConfigurationResponse]
     */
    public fun onVideoAdsConfiguration(videoAdsConfigurationResponse: VideoAdsConfigurationResponse)

    /**
     * Perform an action on Addon level
     * @param addonManagerAction the action that can be performed by Addon
     */
    public fun performAddonAction(addonManagerAction: AddonSessionState)

    /**
     * @return the [ObstructionSet] for the ads
     */
    public fun getAdsSession(): ObstructionSet

    /**
     * @return the ad overlays, empty by default
     */
    public fun getAdOverlays(): List<ViewPurpose> = emptyList()
}
