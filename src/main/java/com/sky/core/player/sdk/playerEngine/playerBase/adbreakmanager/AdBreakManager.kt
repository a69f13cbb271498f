package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData
import ads3.AdData
import com.comcast.helio.ads.AdBreak

/**
 * Manages ad breaks for a media stream.
 *
 * This interface provides methods for managing ad breaks, including setting them, promoting them
 * based on an offset, removing them, and setting any "future" ad breaks that are currently unknown to the manager
 */
internal interface AdBreakManager : AdBreakLookup {

    /**
     * The IDs of all mapped ad breaks, after mapping the currently managed ad breaks.
     */
    val adBreakIds: List<AdBreak>

    /**
     * The list of stub ad breaks.
     */
    val stubAdBreaks: List<AdBreakData>

    /**
     * Processes a list of ad breaks, associates them with an offset, and returns
     * their IDs.
     *
     * @param adBreaks A list of new ad breaks to be processed.
     * @param signal An offset to be applied to the ad breaks.
     * @return A list of ad break IDs for the processed ad breaks.
     */
    fun processAdBreaks(adBreaks: List<AdBreakData>, signal: Pair<Long, String>): List<AdBreak>

    /**
     * Removes an ad break with the given ID.
     *
     * @param adBreakId The identifier of the ad break to be removed.
     * @return The [AdBreakData] that was removed, or null if no ad break with the given ID was found.
     */
    fun removeAdBreak(adBreakId: String): AdBreakData?

    /**
     * Sets a list of stub ad breaks.
     * These ad breaks represent ad breaks that are currently unknown to the manager.
     *
     * @param stubAdBreaks The list of stub ad breaks to set.
     */
    fun setStubAdBreaks(stubAdBreaks: List<AdBreakData>)

    /**
     * Marks the given ad as watched and returns the updated copy.
     */
    fun updateAd(adBreakId: String, ad: AdData): AdData
}
