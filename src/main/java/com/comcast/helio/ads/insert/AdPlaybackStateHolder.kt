package com.comcast.helio.ads.insert

import android.net.Uri
import com.comcast.helio.ads.AdBreak
import com.comcast.helio.ads.toAdPlaybackState
import com.comcast.helio.ads.toDurationsUs
import com.comcast.helio.hacks.multiperiodads.MultiPeriodAdsPlayer

/**
 * Every change assigns a new state from the value returned by the call. Nothing outside this class
 * holds a reference to the current state.
 */
internal class AdPlaybackStateHolder(
    private val adsId: Any,
    private val ads: List<AdBreak>
) {
    private var adPlaybackState = ads.toAdPlaybackState(adsId)

    /**
     * The manager reads everything back through this holder, so it always sees the current state.
     */
    private val stateManager = AdPlaybackStateManager(this)

    private fun getAdState(adGroupIndex: Int, adIndexInAdGroup: Int) =
        adPlaybackState.getAdGroup(adGroupIndex).states[adIndexInAdGroup]

    /**
     * Rebuilding from ads and adsId discards every played, skipped and seek change.
     */
    private fun rebuildAdPlaybackState() {
        adPlaybackState = ads.toAdPlaybackState(adsId)
    }

    /**
     * Recomputed from the current state on every read.
     */
    val durationsUs: LongArray
        get() = adPlaybackState.toDurationsUs()

    fun seekWithinAdGroup(adGroupIndex: Int, seekPositionInAdGroupUs: Long) {
        stateManager.seekWithinGroup(adGroupIndex, seekPositionInAdGroupUs)
    }

    fun getAdCount(index: Int) = adPlaybackState.getAdGroup(index).count

    fun getAdDurationsUs(index: Int): LongArray = adPlaybackState.getAdGroup(index).durationsUs

    val totalDurationUs
        get() = stateManager.getTotalDurationUs()

    fun durationBeforeAd(adGroupIndex: Int, adIndexInAdGroup: Int) =
        stateManager.durationBeforeAd(adGroupIndex, adIndexInAdGroup)

    fun durationOfAdGroupsBefore(contentPositionUs: Long) =
        stateManager.durationOfAdGroupsBefore(contentPositionUs)

    /**
     * @return the count of the ad breaks.
     */
    fun getAdGroupCount() = adPlaybackState.adGroupCount

    /**
     * Passes the current ad playback state to the listener.
     */
    fun notifyListener(eventListener: MultiPeriodAdsPlayer.MultiPeriodAdsListener?) {
        eventListener?.onAdPlaybackState(adPlaybackState)
    }

    /**
     * Marks the ad as played, unless it already is. Returns whether the state changed.
     */
    fun markAdAsPlayed(adGroupIndex: Int, adIndexInAdGroup: Int): Boolean {
        // Returning false for an ad already in state 3 lets callers tell whether anything changed.
        if (getAdState(adGroupIndex, adIndexInAdGroup) != 3) {
            adPlaybackState = adPlaybackState.withPlayedAd(adGroupIndex, adIndexInAdGroup)
            return true
        }
        return false
    }

    /**
     * Applies the given position to the ad playback state.
     */
    fun seekContentTo(positionUs: Long) {
        adPlaybackState = adPlaybackState.withAdResumePositionUs(positionUs)
    }

    /**
     * Skip the ad group. Change the state to skipped.
     */
    fun skipAdGroup(adGroupIndex: Int) {
        stateManager.skipAllAdsInGroup(adGroupIndex)
    }

    /**
     * Return the state to its initial value.
     */
    fun resetAdPlaybackState() {
        rebuildAdPlaybackState()
    }

    fun markAdAsSkipped(groupIndex: Int, adIndexInAdGroup: Int) =
        when (getAdState(groupIndex, adIndexInAdGroup)) {
            // An ad in state 4 is left as is. Any other state is replaced, including state 3.
            4 -> false
            else -> {
                adPlaybackState = adPlaybackState.withSkippedAd(groupIndex, adIndexInAdGroup)
                true
            }
        }

    /**
     * Marks the ad as failed to load, unless it was already played, skipped or failed. Returns
     * whether the state changed.
     */
    fun markAdError(adGroupIndex: Int, adIndexInAdGroup: Int): Boolean =
        when (getAdState(adGroupIndex, adIndexInAdGroup)) {
            // Only an ad still to come (unavailable or available) can fail.
            0, 1 -> {
                adPlaybackState = adPlaybackState.withAdLoadError(adGroupIndex, adIndexInAdGroup)
                true
            }
            else -> false
        }

    fun getAdUris(index: Int): Array<Uri?> = adPlaybackState.getAdGroup(index).uris
}
