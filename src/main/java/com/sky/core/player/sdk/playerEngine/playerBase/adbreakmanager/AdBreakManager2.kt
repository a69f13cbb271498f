package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads.preroll.HelioAdBreakData

/**
 * Lookup and control API for managing ad breaks during playback submitting ads to the player.
 *
 * Extends [AdBreakLookup] and adds the playback-state mutation operations.
 *
 * ## Responsibilities
 *
 * ### Playback Control
 * - **[selectAdByIds]**: Navigate to a specific ad using AdBreak ID and Ad ID.
 * - **[selectAdBreakAndAd]**: Navigate to a specific (AdBreak, Ad) pair from a nullable IDs pair.
 * - **[isActive]**: Check if ad playback is still active.
 * - **[getCurrentAdBreakAndAd]**: Retrieve the currently selected ad break and ad.
 * - **[getAdPlaybackInfo]**: Get ad playback progress including both stream and ad-relative
 *   position.
 * - **[onAdCompleted]**: Record the current ad as played.
 * - **[finish]**: End ad playback.
 */
internal interface AdBreakManager2 : AdBreakLookup {
    /**
     * Set the known ads for the player, and return the list of ad breaks
     * to pass to the player.
     */
    fun consumeAdBreaks(): HelioAdBreakData

    /**
     * Select a specific ad to play by IDs.
     *
     * @param adBreakId Ad break ID
     * @param adId Ad ID
     */
    fun selectAdByIds(adBreakId: String, adId: String)

    /**
     * Select the given (AdBreak, Ad) pair to play.
     *
     * @param adBreakAndAdIds (AdBreak ID, Ad ID)
     * @return (AdBreak, Ad) data, or null if nothing could be selected
     */
    fun selectAdBreakAndAd(adBreakAndAdIds: AdBreakIdAndAdId?): AdBreakAndAd?

    /**
     * Return the current ad being played, if any.
     */
    fun getCurrentAdBreakAndAd(): AdBreakAndAd?

    /**
     * Notify the ad break manager that an ad has completed playback.
     */
    fun onAdCompleted()

    /**
     * Returns `true` until [finish] is called.
     */
    fun isActive(): Boolean

    /**
     * Return the current ad playback position as [AdPlacement],
     * or null if no ad is currently selected.
     */
    fun getAdPlaybackInfo(playerPosition: LongMs): AdPlacement?

    /**
     * Finish playing ads.
     */
    fun finish()
}
