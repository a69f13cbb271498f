/*
 * Holds a media3 AdPlaybackState behind a mutable wrapper. The getters read ad groups by index.
 * Each setter replaces the held state with the copy returned by a with* call on it.
 * MultiPeriodTimelineHelper builds and edits per-period states through this class, then hands the
 * finished snapshots out through state.
 */
package com.comcast.helio.hacks.multiperiodads

import android.net.Uri
import androidx.media3.common.AdPlaybackState
import androidx.media3.common.withAdUri
import com.comcast.helio.ads.toDurationsUs

class HelioAdPlaybackState(private var adPlaybackState: AdPlaybackState) {
    /**
     * Starts with one ad group per entry of adGroupTimesUs, each placed at that time in
     * microseconds.
     */
    constructor(adsId: Any, adGroupTimesUs: LongArray) : this(
        AdPlaybackState(
            adsId,
            *adGroupTimesUs
        )
    )

    fun getAdGroupTimesUs(): LongArray {
        return adPlaybackState.toDurationsUs()
    }

    fun getAdCount(adGroupIndex: Int): Int {
        return adPlaybackState.getAdGroup(adGroupIndex).count
    }

    fun getAdDurationsUs(adGroupIndex: Int): LongArray {
        return adPlaybackState.getAdGroup(adGroupIndex).durationsUs
    }

    /**
     * The current snapshot; after any setter this is a different object, so earlier reads of it
     * stay unchanged.
     */
    val state: AdPlaybackState
        get() = adPlaybackState

    val resumePositionUs: Long
        get() = adPlaybackState.adResumePositionUs

    /**
     * Reduces media3 per-ad states to three: played and load error map across, and every other
     * value counts as AVAILABLE, including skipped and unavailable. The ad index must lie within
     * the group's states array.
     */
    fun getAdState(adGroupIndex: Int, adIndexInAdGroup: Int): AdState {
        return when (adPlaybackState.getAdGroup(adGroupIndex).states[adIndexInAdGroup]) {
            AdPlaybackState.AD_STATE_PLAYED -> AdState.PLAYED
            AdPlaybackState.AD_STATE_ERROR -> AdState.ERRORED
            else -> AdState.AVAILABLE
        }
    }

    val adGroupCount: Int
        get() = adPlaybackState.adGroupCount

    fun markAdErrored(adGroupIndex: Int, adIndexInAdGroup: Int) {
        adPlaybackState = adPlaybackState.withAdLoadError(adGroupIndex, adIndexInAdGroup)
    }

    fun markAdPlayed(adGroupIndex: Int, adIndexInAdGroup: Int) {
        adPlaybackState = adPlaybackState.withPlayedAd(adGroupIndex, adIndexInAdGroup)
    }

    /**
     * Expects one durations array per ad group, in group order.
     */
    fun setDurationsUs(adGroupDurationsUs: List<LongArray?>) {
        @Suppress("UNCHECKED_CAST")
        adPlaybackState = adPlaybackState.withAdDurationsUs((adGroupDurationsUs as List<LongArray>).toTypedArray())
    }

    /**
     * Set the count before marking or giving URIs to ads in the group, so that the ad indices
     * those calls use exist.
     */
    fun setAdCount(adGroupIndex: Int, adCount: Int) {
        adPlaybackState = adPlaybackState.withAdCount(adGroupIndex, adCount)
    }

    fun setResumePositionUs(adResumePositionUs: Long) {
        adPlaybackState = adPlaybackState.withAdResumePositionUs(adResumePositionUs)
    }

    fun setAdUri(adGroupIndex: Int, adIndexInAdGroup: Int, uri: Uri) {
        adPlaybackState = adPlaybackState.withAdUri(adGroupIndex, adIndexInAdGroup, uri)
    }

    /**
     * Uses Uri.EMPTY for placeholder ads that carry no media.
     */
    fun clearAdUri(adGroupIndex: Int, adIndexInAdGroup: Int) {
        adPlaybackState =
            adPlaybackState.withAdUri(adGroupIndex, adIndexInAdGroup, Uri.EMPTY)
    }

    fun getAdUris(adGroupIndex: Int): Array<Uri> {
        return adPlaybackState.getAdGroup(adGroupIndex).uris
    }
}
